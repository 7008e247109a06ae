/*
 * Holds one plan step with an id, description, status (PENDING at first), error and result; the
 * setters move the status, and BLOCKED and SKIPPED also record a reason.
 */
package com.talvitec.ai.plan;

public class Task {
	public String id;
	public String description;
	public TaskStatus status = TaskStatus.PENDING;
	public String error;
	public String result;

	public Task() {
	}

	public Task(String id, String description) {
		this.id = id;
		this.description = description;
	}

	/**
	 * SKIPPED counts as finished, like DONE.
	 */
	public boolean isDone() {
		return status == TaskStatus.DONE || status == TaskStatus.SKIPPED;
	}

	public void setDone() {
		this.status = TaskStatus.DONE;
	}

	public void setBlocked(String error) {
		this.status = TaskStatus.BLOCKED;
		this.error = error;
	}

	/**
	 * Leaves any earlier error text in place.
	 */
	public void setPending() {
		this.status = TaskStatus.PENDING;
	}

	public void setSkipped(String error) {
		this.status = TaskStatus.SKIPPED;
		this.error = error;
	}
}
