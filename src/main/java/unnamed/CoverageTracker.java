package unnamed;

import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.util.ArrayList;
import java.util.List;

/**
 * Edge coverage of the traces added to it, over the edges of the system it was made for. Edges are
 * matched by process and edge index, so traces of another compilation of the same model count too.
 */
final class CoverageTracker {
	/** Every edge of the system, process by process. */
	final SystemEdge[] edges;
	/** Whether edges[i] is covered. */
	final boolean[] edgeCoverage;
	int edgeCoveredCount;
	/** Set once every edge is covered. */
	boolean finished;
	/** The statistics also list the edges not covered yet. */
	boolean visible;

	CoverageTracker(ObservableRepository<TalvitecSystem> system) {
		this(system, false);
	}

	CoverageTracker(ObservableRepository<TalvitecSystem> system, boolean visible) {
		final List<SystemEdge> all = new ArrayList<>();
		final TalvitecSystem sys = system.get();
		if (sys != null)
			for (com.talvitec.model.system.Process p : sys.getProcesses())
				all.addAll(p.getEdges());
		edges = all.toArray(new SystemEdge[0]);
		edgeCoverage = new boolean[edges.length];
		this.visible = visible;
	}

	private int indexOf(SystemEdge edge) {
		for (int i = 0; i < edges.length; i++)
			if (edges[i].getProcess().getIndex() == edge.getProcess().getIndex() && edges[i].getIndex() == edge.getIndex())
				return i;
		return -1;
	}

	final void addTransition(SymbolicTransition transition) {
		if (transition.getEdges() == null)
			return;
		for (SystemEdgeSelect edge : transition.getEdges()) {
			final int i = indexOf(edge);
			if (i >= 0 && !edgeCoverage[i]) {
				edgeCoverage[i] = true;
				edgeCoveredCount++;
			}
		}
		finished = edgeCoveredCount == edges.length;
	}

	final boolean isEdgeCovered(SystemEdge edge) {
		final int i = indexOf(edge);
		return i >= 0 && edgeCoverage[i];
	}

	/** Edges covered of all, in total and per process, e.g. "Edges covered: 3/4 (75%)". */
	final String getStatistics() {
		final StringBuilder sb = new StringBuilder();
		line(sb, "Edges covered", 0, edges.length);
		String uncovered = "";
		for (int from = 0, to; from < edges.length; from = to) {
			final com.talvitec.model.system.Process p = edges[from].getProcess();
			for (to = from; to < edges.length && edges[to].getProcess() == p; to++)
				if (visible && !edgeCoverage[to])
					uncovered += "\n  " + edges[to];
			line(sb, "  " + p.getName(), from, to);
		}
		if (!uncovered.isEmpty())
			sb.append("Not covered:").append(uncovered);
		return sb.toString();
	}

	private void line(StringBuilder sb, String name, int from, int to) {
		int covered = 0;
		for (int i = from; i < to; i++)
			if (edgeCoverage[i])
				covered++;
		sb.append(name).append(": ").append(covered).append('/').append(to - from);
		if (to > from)
			sb.append(" (").append(100 * covered / (to - from)).append("%)");
		sb.append('\n');
	}
}
