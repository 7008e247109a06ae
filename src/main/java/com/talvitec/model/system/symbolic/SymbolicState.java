package com.talvitec.model.system.symbolic;

import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.SystemState;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;

/** A symbolic state: locations, integer variable values and a clock zone. */
public class SymbolicState extends SystemState {
	private int[] values;
	private final Polyhedron polyhedron;

	public SymbolicState(SystemLocation[] locations, int[] values, Polyhedron polyhedron) {
		super(locations);
		this.values = values;
		this.polyhedron = polyhedron;
	}

	/** Indexed like TalvitecSystem.getVariables(). */
	public int[] getVariableValues() {
		return values;
	}

	public Polyhedron getPolyhedron() {
		return polyhedron;
	}

	/** Drops the values at the given ascending indices. */
	void removeVariables(int[] sortedIndices) {
		int[] kept = new int[values.length];
		int n = 0;
		for (int i = 0; i < values.length; i++)
			if (Arrays.binarySearch(sortedIndices, i) < 0)
				kept[n++] = values[i];
		values = Arrays.copyOf(kept, n);
	}

	/** Writes this state as an .xtr state line (see SymbolicTrace). */
	public void writeXTRFormat(BufferedWriter out) throws IOException {
		out.write(SymbolicTrace.stateLine(this) + "\n");
	}

	@Override
	public String description() {
		return traceFormat();
	}
}
