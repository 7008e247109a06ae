package com.talvitec.model.system;

/** A row of a trace list: a state or a transition. */
public interface TraceItem {
	String description();

	SystemEdge[] getEdges();

	SystemLocation[] getLocations();

	boolean isTransition();
}
