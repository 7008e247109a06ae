/*
 * Builds one SetPropertyCommand per changed location at execute time, runs them, and undoes them
 * in reverse.
 */
package com.talvitec.model.core2;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a location the initial one of its template (the others lose the "init" flag), or
 * clears its flag.
 */
public class SetInitialLocationCommand extends Command {
	private final Element location;
	private final boolean initial;
	private final List<Command> changes = new ArrayList<>();

	public SetInitialLocationCommand(Element location, boolean initial) {
		this.location = location;
		this.initial = initial;
	}

	@Override
	public void execute() {
		// Cleared so that executing again rebuilds the list instead of appending duplicates.
		changes.clear();
		if (initial)
			for (Location l : location.getTemplate().getChildrenAs(Location.class))
				if (l != location && l.isPropertyLocal("init"))
					changes.add(new SetPropertyCommand(l, "init", null));
		changes.add(new SetPropertyCommand(location, "init", initial ? Boolean.TRUE : null));
		changes.forEach(Command::execute);
	}

	@Override
	public void undo() {
		// Undoing in reverse returns each property to the state it had before its own command ran.
		for (int i = changes.size() - 1; i >= 0; i--)
			changes.get(i).undo();
	}

	@Override
	public Element getModifiedElement() {
		return location;
	}
}
