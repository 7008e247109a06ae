package com.talvitec.model.system.concrete;

import com.talvitec.engine.RangeSet;
import com.talvitec.model.system.AbstractTransition;
import com.talvitec.model.system.SystemEdgeSelect;

/**
 * An enabled transition and the delays after which it can be taken. Status 0 and 2 are
 * selectable, 1 is blocked, other values belong to a player.
 */
public class ConcreteTransitionDelays {
	private final SystemEdgeSelect[] edges;
	private final RangeSet ranges;
	private final int status, player;
	private final boolean selectable;

	public ConcreteTransitionDelays(SystemEdgeSelect[] edges, RangeSet ranges, int status, int player, boolean selectable) {
		this.edges = edges;
		this.ranges = ranges;
		this.status = status;
		this.player = player;
		this.selectable = selectable;
	}

	public SystemEdgeSelect[] getEdges() {
		return edges;
	}

	public RangeSet getRanges() {
		return ranges;
	}

	public int getStatus() {
		return status;
	}

	public int getPlayer() {
		return player;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public String getTransitionDescription() {
		return AbstractTransition.describe(edges);
	}
}
