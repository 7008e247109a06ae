/*
 * Runs a list of commands as one. execute and redo go forward, and undo goes backward so each
 * command is undone on the state it left.
 */
package com.talvitec.model.core2;

import java.util.ArrayList;
import java.util.List;

/**
 * Several commands run as one: executed in order, undone in reverse.
 */
public class CompoundCommand extends Command {
	final List<Command> commands;

	public CompoundCommand(Command... commands) {
		this.commands = new ArrayList<>(List.of(commands));
	}

	@Override
	public void execute() {
		commands.forEach(Command::execute);
	}

	@Override
	public void undo() {
		for (int i = commands.size() - 1; i >= 0; i--)
			commands.get(i).undo();
	}

	@Override
	public void redo() {
		commands.forEach(Command::redo);
	}

	@Override
	public Element getModifiedElement() {
		// The first command's element decides the selection after undo and whether mergeExecute
		// joins steps; an empty list gives null.
		return commands.isEmpty() ? null : commands.get(0).getModifiedElement();
	}
}
