/*
 * Holds a symbolic trace and converts it to and from line-based .xtr text. stateLine and
 * transitionLine render one state or step, and read rebuilds a trace by resolving each index
 * against the compiled system's processes, locations and edges. While reading, a T line waits in
 * edges until the next S line turns it into the step into that state. copy adds the same
 * transition objects to a new trace and carries over cycle.
 */
package com.talvitec.model.system.symbolic;

import com.talvitec.engine.protocol.ParseException;
import com.talvitec.model.system.AbstractTrace;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.TalvitecSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A symbolic trace. Its .xtr text is line based:
 * <pre>
 * S &lt;location index per process&gt; | &lt;variable values&gt; | &lt;constraint;constraint...&gt; | &lt;DBM rows separated by ';', entries by ','&gt;
 * T &lt;process&gt;:&lt;edge&gt;[:&lt;select value&gt;,...] ...
 * .
 * </pre>
 * The initial state's S line comes first, then for each further step its T line and the S line
 * of its target; a line "." ends the trace. Indices are those of the compiled system.
 */
public class SymbolicTrace extends AbstractTrace<SymbolicTransition> {
	/** Steps counted back from the last one to where the trace loops; 0 or less means no loop. */
	public int cycle;

	public SymbolicTrace() {
	}

	public SymbolicTrace(SymbolicState initial) {
		// The initial step has no source and no edges, the same form read builds for the first S
		// line.
		add(new SymbolicTransition(null, null, initial));
	}

	@Override
	public SymbolicTrace copy() {
		SymbolicTrace c = new SymbolicTrace();
		c.transitions.addAll(transitions);
		c.cycle = cycle;
		return c;
	}

	static String stateLine(SymbolicState s) {
		// A missing polyhedron leaves the constraint and DBM fields empty, but all separators are
		// still written, so the line keeps four fields.
		int[][] dbm = s.getPolyhedron() == null ? null : s.getPolyhedron().getDBM();
		// For locations 0 and 2, values 5 and 7, constraint x<3 and DBM [[0,0],[3,0]], the line is
		// "S 0 2 | 5 7 | x<3 | 0,0;3,0".
		return "S " + Arrays.stream(s.getLocations()).map(l -> Integer.toString(l.getIndex())).collect(Collectors.joining(" "))
				+ " | " + Arrays.stream(s.getVariableValues()).mapToObj(Integer::toString).collect(Collectors.joining(" "))
				+ " | " + (s.getPolyhedron() == null ? "" : String.join(";", s.getPolyhedron().getConstraints()))
				+ " | " + (dbm == null ? "" : Arrays.stream(dbm).map(r -> Arrays.stream(r).mapToObj(Integer::toString).collect(Collectors.joining(","))).collect(Collectors.joining(";")));
	}

	static String transitionLine(SymbolicTransition t) {
		StringBuilder b = new StringBuilder("T");
		for (SystemEdgeSelect e : t.getEdges()) {
			b.append(' ').append(e.getProcess().getIndex()).append(':').append(e.getIndex());
			if (e.getSelect().length > 0)
				b.append(':').append(Arrays.stream(e.getSelect()).mapToObj(Integer::toString).collect(Collectors.joining(",")));
		}
		return b.toString();
	}

	/** Reads .xtr text up to the line "."; malformed text throws ParseException. */
	public static SymbolicTrace read(BufferedReader in, TalvitecSystem system) throws IOException {
		SymbolicTrace trace = new SymbolicTrace();
		SystemEdgeSelect[] edges = null;
		int n = 0;
		for (String line; (line = in.readLine()) != null && !line.equals(".");) {
			n++;
			try {
				if (line.startsWith("S ")) {
					SymbolicState s = readState(line.substring(2), system);
					SymbolicState source = trace.isEmpty() ? null : trace.get(trace.size() - 1).getTarget();
					// Each new step's source is the previous target; a later S line needs a
					// pending T line and the first needs none, so either mismatch fails.
					if ((source == null) != (edges == null))
						throw new ParseException("state without its transition");
					trace.add(new SymbolicTransition(source, edges, s));
					edges = null;
				} else if (line.startsWith("T") && !trace.isEmpty() && edges == null) {
					edges = readEdges(line.substring(1).trim(), system);
				} else if (!line.isBlank()) {
					throw new ParseException("unexpected line");
				}
			} catch (RuntimeException e) {
				throw new ParseException("Line " + n + " of the trace: " + e.getMessage());
			}
		}
		// Rejects text with no state or ending on a T line with no S line after it.
		if (trace.isEmpty() || edges != null)
			throw new ParseException("The trace is incomplete");
		return trace;
	}

	private static SymbolicState readState(String text, TalvitecSystem system) {
		// The limit -1 keeps trailing empty fields, so empty constraint and DBM fields still give
		// four parts.
		String[] parts = text.split("\\|", -1);
		if (parts.length != 4)
			throw new ParseException("expected 4 fields");
		int[] locs = ints(parts[0], " ");
		if (locs.length != system.getNoOfProcesses())
			throw new ParseException("expected " + system.getNoOfProcesses() + " locations");
		SystemLocation[] locations = new SystemLocation[locs.length];
		for (int i = 0; i < locs.length; i++)
			locations[i] = system.getProcess(i).getLocations().get(locs[i]);
		List<String> constraints = new ArrayList<>();
		for (String c : parts[2].split(";"))
			if (!c.isBlank())
				constraints.add(c.trim());
		int[][] dbm = parts[3].isBlank() ? null : Arrays.stream(parts[3].split(";")).map(r -> ints(r, ",")).toArray(int[][]::new);
		return new SymbolicState(locations, ints(parts[1], " "), new Polyhedron(constraints, dbm));
	}

	private static SystemEdgeSelect[] readEdges(String text, TalvitecSystem system) {
		return Arrays.stream(text.split("\\s+")).map(e -> {
			String[] f = e.split(":");
			// Each token is process:edge or process:edge:values, e.g. 1:4:2,3 is edge 4 of process
			// 1 with select [2, 3].
			return new SystemEdgeSelect(system.getProcess(Integer.parseInt(f[0])).getEdge(Integer.parseInt(f[1])), f.length > 2 ? ints(f[2], ",") : new int[0]);
		}).toArray(SystemEdgeSelect[]::new);
	}

	private static int[] ints(String text, String separator) {
		// The separator is repeated in the pattern, so runs of spaces or commas count as one; a
		// blank field gives an empty array.
		return text.isBlank() ? new int[0] : Arrays.stream(text.trim().split(separator + "+")).mapToInt(Integer::parseInt).toArray();
	}
}
