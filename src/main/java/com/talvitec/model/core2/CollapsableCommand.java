package com.talvitec.model.core2;

import java.util.Optional;

/**
 * Successive edits of one element merged into a single undo step.
 */
public class CollapsableCommand extends CompoundCommand {
	public CollapsableCommand(Command first) {
		super(first);
	}

	void add(Command command) {
		commands.add(command);
	}

	public Optional<Command> getLast() {
		return commands.isEmpty() ? Optional.empty() : Optional.of(commands.get(commands.size() - 1));
	}
}
