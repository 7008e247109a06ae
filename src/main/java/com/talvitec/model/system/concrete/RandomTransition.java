package com.talvitec.model.system.concrete;

import com.talvitec.model.system.SystemEdgeSelect;

/** A transition and delay picked at random by the engine. */
public class RandomTransition {
	public final SystemEdgeSelect[] edges;
	public final double delay;

	public RandomTransition(SystemEdgeSelect[] edges, double delay) {
		this.edges = edges;
		this.delay = delay;
	}
}
