/*
 * Keeps the undo and redo stacks of one editing context. execute runs commands and pushes them as
 * one step. undo pops a step, reverts it and pushes it onto the redo stack, and redo reverses
 * that. execute and mergeExecute clear the redo stack. Listeners are notified after every step
 * from an array copy, so a listener may add or remove listeners during the callback.
 */
package com.talvitec.model.core2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Undo and redo stacks of executed commands.
 */
public class CommandManager {
	private final Deque<Command> undoStack = new ArrayDeque<>(), redoStack = new ArrayDeque<>();
	private final List<CommandListener> listeners = new ArrayList<>();

	/** Executes the commands in order as one undoable step. */
	public void execute(Command... commands) {
		// An empty call pushes nothing and notifies no one.
		if (commands.length == 0)
			return;
		for (Command c : commands)
			c.execute();
		// Several commands are wrapped so that one undo reverts them all, in reverse order.
		Command step = commands.length == 1 ? commands[0] : new CompoundCommand(commands);
		undoStack.push(step);
		redoStack.clear();
		for (CommandListener l : listeners.toArray(new CommandListener[0]))
			l.executed(this, step);
	}

	/** Executes the command and joins it to the last step when that changed the same element. */
	public void mergeExecute(Command command) {
		Command last = undoStack.peek();
		// Elements are compared by identity. Two commands whose modified element is null count as
		// the same and merge.
		if (last == null || last.getModifiedElement() != command.getModifiedElement()) {
			execute(command);
			return;
		}
		command.execute();
		// The first merge wraps the previous step, and later merges append to that same
		// CollapsableCommand.
		CollapsableCommand merged = last instanceof CollapsableCommand c ? c : new CollapsableCommand(last);
		merged.add(command);
		undoStack.pop();
		undoStack.push(merged);
		redoStack.clear();
		for (CommandListener l : listeners.toArray(new CommandListener[0]))
			l.executed(this, merged);
	}

	public boolean canUndo() {
		return !undoStack.isEmpty();
	}

	public boolean canRedo() {
		return !redoStack.isEmpty();
	}

	public void undo() throws CannotUndoException {
		if (undoStack.isEmpty())
			throw new CannotUndoException();
		Command c = undoStack.pop();
		c.undo();
		redoStack.push(c);
		for (CommandListener l : listeners.toArray(new CommandListener[0]))
			l.undone(this, c);
	}

	public void redo() throws CannotRedoException {
		if (redoStack.isEmpty())
			throw new CannotRedoException();
		Command c = redoStack.pop();
		c.redo();
		undoStack.push(c);
		for (CommandListener l : listeners.toArray(new CommandListener[0]))
			l.redone(this, c);
	}

	public void addCommandListener(CommandListener listener) {
		listeners.add(listener);
	}

	public void removeCommandListener(CommandListener listener) {
		listeners.remove(listener);
	}
}
