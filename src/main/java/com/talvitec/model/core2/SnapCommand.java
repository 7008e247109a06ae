/*
 * Visits the template's children recursively and, for each locally set x or y, runs a
 * SetPropertyCommand with the rounded value, keeping these commands so that undo can reverse them
 * in reverse order.
 */
package com.talvitec.model.core2;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves every positioned node of a template, nails included, to the nearest grid point.
 */
public class SnapCommand extends Command {
	private final AbstractTemplate template;
	private final double grid;
	private final List<Command> moves = new ArrayList<>();

	public SnapCommand(AbstractTemplate template, double grid) {
		this.template = template;
		this.grid = grid;
	}

	@Override
	public void execute() {
		moves.clear();
		snap(template);
	}

	private void snap(Node parent) {
		for (Node n : parent.getChildren()) {
			for (String axis : new String[] {"x", "y"})
				if (n.getLocalProperty(axis) != null) {
					// Rounds to the nearest grid multiple, then truncates to int: grid 10 turns 37
					// into 40, grid 7.5 turns 20 into 22.
					Command c = new SetPropertyCommand(n, axis, (int) (Math.round(((Number) n.getPropertyValue(axis)).doubleValue() / grid) * grid));
					c.execute();
					moves.add(c);
				}
			// Recursing reaches nested nodes such as an edge's nails.
			snap(n);
		}
	}

	@Override
	public void undo() {
		for (int i = moves.size() - 1; i >= 0; i--)
			moves.get(i).undo();
	}

	@Override
	public Element getModifiedElement() {
		return template;
	}
}
