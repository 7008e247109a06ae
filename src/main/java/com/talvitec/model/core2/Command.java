package com.talvitec.model.core2;

/**
 * An undoable change of the model, run through a CommandManager.
 */
public abstract class Command {
	public abstract void execute();

	public abstract void undo();

	public void redo() {
		execute();
	}

	/** The element to select after undo or redo. */
	public Element getModifiedElement() {
		return null;
	}
}
