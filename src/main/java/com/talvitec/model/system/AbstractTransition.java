package com.talvitec.model.system;

import java.util.Arrays;
import java.util.stream.Collectors;

/** A step of a trace: the edges taken (null for the initial element) and the state reached. */
public abstract class AbstractTransition implements TraceItem {
	@Override
	public abstract SystemEdgeSelect[] getEdges();

	public abstract SystemState getTarget();

	@Override
	public SystemLocation[] getLocations() {
		return getTarget().getLocations();
	}

	@Override
	public boolean isTransition() {
		return true;
	}

	public String getTransitionDescription() {
		return describe(getEdges());
	}

	/** The edges separated by commas; "-" when there are none. */
	public static String describe(SystemEdge[] edges) {
		return edges == null || edges.length == 0 ? "-" : Arrays.stream(edges).map(SystemEdge::toString).collect(Collectors.joining(", "));
	}

	@Override
	public String description() {
		return getTransitionDescription();
	}
}
