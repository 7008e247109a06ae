package com.talvitec.model.system;

import com.talvitec.model.core2.Document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A compiled system: its processes, integer variables and clocks, bound to the document it was
 * compiled from. Indices follow the order of getVariables and getClockNames, the positions of
 * state values and DBM rows (clock 0 is the reference clock "t(0)").
 */
public class TalvitecSystem {
	/** Which simulation and verification methods the engine offers for this system. */
	public static class SupportedMethods {
		public boolean symbolic, concrete, stochastic;
	}

	private final Document document;
	private final List<Process> processes = new ArrayList<>();
	private final List<String> variables, clocks;
	private final SupportedMethods methods;
	private final GanttChart gantt;

	public TalvitecSystem(Document document, List<String> variables, List<String> clocks, SupportedMethods methods, GanttChart gantt) {
		this.document = document;
		this.variables = variables;
		this.clocks = clocks;
		this.methods = methods;
		this.gantt = gantt;
	}

	public Document getDocument() {
		return document;
	}

	public SupportedMethods getSupportedMethods() {
		return methods;
	}

	public int getNoOfProcesses() {
		return processes.size();
	}

	public Process getProcess(int index) {
		return processes.get(index);
	}

	public List<Process> getProcesses() {
		return processes;
	}

	/** -1 when no process has that name. */
	public int getProcessIndex(String name) {
		for (Process p : processes)
			if (p.getName().equals(name))
				return p.getIndex();
		return -1;
	}

	public int getNoOfVariables() {
		return variables.size();
	}

	public String getVariableName(int index) {
		return variables.get(index);
	}

	public List<String> getVariables() {
		return variables;
	}

	public int getNoOfClocks() {
		return clocks.size();
	}

	public String getClockName(int index) {
		return clocks.get(index);
	}

	public List<String> getClockNames() {
		return clocks;
	}

	public GanttChart getGanttChart() {
		return gantt;
	}

	/** Every variable and clock (indexed as in the variable tree: variables, then clocks) is shown by default. */
	public boolean[] getVisible() {
		boolean[] visible = new boolean[variables.size() + clocks.size()];
		Arrays.fill(visible, true);
		return visible;
	}
}
