package com.talvitec.model.system;

import com.talvitec.model.core2.Location;

/** A location of a process, with its index in the process. */
public class SystemLocation {
	private final Process process;
	private final Location location;
	private final int index;

	public SystemLocation(Process process, Location location, int index) {
		this.process = process;
		this.location = location;
		this.index = index;
	}

	public Process getProcess() {
		return process;
	}

	public Location getLocation() {
		return location;
	}

	/** The location's name; null or empty when it has none. */
	public String getName() {
		return location.getName();
	}

	public int getIndex() {
		return index;
	}

	/** Process.name, or Process._index for an unnamed location. */
	@Override
	public String toString() {
		String n = getName();
		return process.getName() + "." + (n == null || n.isEmpty() ? "_" + index : n);
	}
}
