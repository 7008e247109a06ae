package com.talvitec.model.system;

import com.talvitec.model.core2.Edge;

/** An edge of a process, with its index in the process. */
public class SystemEdge {
	private final Process process;
	private final Edge edge;
	private final int index;

	public SystemEdge(Process process, Edge edge, int index) {
		this.process = process;
		this.edge = edge;
		this.index = index;
	}

	public Edge getEdge() {
		return edge;
	}

	public Process getProcess() {
		return process;
	}

	public String getProcessName() {
		return process.getName();
	}

	public int getIndex() {
		return index;
	}

	/** The synchronisation label, such as "c!", or null; charts draw it without its last character. */
	public String getName() {
		Object sync = edge.getPropertyValue("synchronisation");
		return sync == null ? null : sync.toString().trim();
	}

	/** P.a -> P.b, followed by the non-empty guard, synchronisation and update in braces. */
	@Override
	public String toString() {
		StringBuilder labels = new StringBuilder();
		for (String key : new String[] { "guard", "synchronisation", "assignment" }) {
			Object v = edge.getPropertyValue(key);
			if (v != null && !v.toString().isBlank())
				labels.append(labels.length() == 0 ? " {" : "; ").append(v.toString().trim());
		}
		return locationName(edge.getSource()) + " -> " + locationName(edge.getTarget()) + (labels.length() == 0 ? "" : labels + "}");
	}

	private String locationName(Object location) {
		for (SystemLocation l : process.getLocations())
			if (l.getLocation() == location)
				return l.toString();
		return process.getName() + "._";
	}
}
