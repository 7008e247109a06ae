/*
 * Binds SetEndPointCommand to an edge's source end.
 */
package com.talvitec.model.core2;

public class SetSourceCommand extends SetEndPointCommand {
	public SetSourceCommand(CommandManager manager, Edge edge) {
		super(manager, edge);
	}

	@Override
	protected AbstractLocation getEnd() {
		return edge.getSource();
	}

	@Override
	protected void setEnd(AbstractLocation location) {
		if (location != edge.getSource())
			edge.setSource(location);
	}

	@Override
	protected Node nailPosition() {
		// Null puts a loose nail at the front of the nail list, the source end.
		return null;
	}
}
