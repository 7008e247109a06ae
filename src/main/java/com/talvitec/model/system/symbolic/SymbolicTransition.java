package com.talvitec.model.system.symbolic;

import com.talvitec.model.system.AbstractTransition;
import com.talvitec.model.system.SystemEdgeSelect;

import java.io.BufferedWriter;
import java.io.IOException;

/** A symbolic step; the initial element of a trace has no source and null edges. */
public class SymbolicTransition extends AbstractTransition {
	private final SymbolicState source, target;
	private final SystemEdgeSelect[] edges;

	public SymbolicTransition(SymbolicState source, SystemEdgeSelect[] edges, SymbolicState target) {
		this.source = source;
		this.edges = edges;
		this.target = target;
	}

	public SymbolicState getSource() {
		return source;
	}

	@Override
	public SymbolicState getTarget() {
		return target;
	}

	@Override
	public SystemEdgeSelect[] getEdges() {
		return edges;
	}

	public String getEdgeDescription() {
		return getTransitionDescription();
	}

	/** Drops the given variable positions from the target state, which the next step uses as its source. */
	public void removeVariablesByIndices(int[] sortedIndices) {
		target.removeVariables(sortedIndices);
	}

	/** Writes the .xtr transition line and then the target's state line (see SymbolicTrace). */
	public void writeXTRFormat(BufferedWriter out) throws IOException {
		out.write(SymbolicTrace.transitionLine(this) + "\n");
		target.writeXTRFormat(out);
	}
}
