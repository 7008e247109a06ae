package com.talvitec.model.system;

import java.util.Arrays;
import java.util.stream.Collectors;

/** A state of a system: one location per process, in process order. */
public abstract class SystemState implements TraceItem {
	private final SystemLocation[] locations;

	protected SystemState(SystemLocation[] locations) {
		this.locations = locations;
	}

	@Override
	public SystemLocation[] getLocations() {
		return locations;
	}

	@Override
	public SystemEdge[] getEdges() {
		return new SystemEdge[0];
	}

	@Override
	public boolean isTransition() {
		return false;
	}

	/** The locations on one line, e.g. (P.a, Q.b). */
	public String traceFormat() {
		return Arrays.stream(locations).map(SystemLocation::toString).collect(Collectors.joining(", ", "(", ")"));
	}
}
