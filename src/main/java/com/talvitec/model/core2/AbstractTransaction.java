package com.talvitec.model.core2;

/**
 * An interactive edit: it changes the model as it goes (created on press, move on drag), commit
 * hands it to its command manager as one undoable step and cancel reverts it.
 */
public abstract class AbstractTransaction extends Command {
	protected final CommandManager manager;

	protected AbstractTransaction(CommandManager manager) {
		this.manager = manager;
	}

	/** The changes are already in the model. */
	@Override
	public void execute() {
	}

	@Override
	public abstract void redo();

	public void move(int x, int y) {
	}

	public void commit() {
		manager.execute(this);
	}

	public void cancel() {
		undo();
	}
}
