/*
 * Binds SetEndPointCommand to an edge's target end.
 */
package com.talvitec.model.core2;

public class SetTargetCommand extends SetEndPointCommand {
	public SetTargetCommand(CommandManager manager, Edge edge) {
		super(manager, edge);
	}

	@Override
	protected AbstractLocation getEnd() {
		return edge.getTarget();
	}

	@Override
	protected void setEnd(AbstractLocation location) {
		if (location != edge.getTarget())
			edge.setTarget(location);
	}

	@Override
	protected Node nailPosition() {
		// After the last nail, so a loose nail sits at the target end of the list.
		return edge.getLast();
	}
}
