/*
 * Thrown by CommandManager.undo when the undo stack is empty.
 */
package com.talvitec.model.core2;

public class CannotUndoException extends Exception {
	public CannotUndoException() {
		super("Nothing to undo");
	}
}
