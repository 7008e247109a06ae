/*
 * The states a Task moves through; Task starts at PENDING.
 */
package com.talvitec.ai.plan;

public enum TaskStatus {
	PENDING,
	IN_PROGRESS,
	DONE,
	BLOCKED,
	SKIPPED
}
