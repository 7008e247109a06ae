/*
 * Bundles a concrete state, its enabled transitions and the longest delay it allows, and builds a
 * Gantt chart from that state and delay at construction.
 */
package com.talvitec.model.system.concrete;

import com.talvitec.model.system.GanttChart;

/** A concrete state with the transitions enabled from it, and the longest delay it allows. */
public class ConcreteSuccessor {
	private final ConcreteState state;
	private final ConcreteTransitionDelays[] transitions;
	private final double maxDelay;
	private final GanttChart gantt;

	public ConcreteSuccessor(ConcreteState state, ConcreteTransitionDelays[] transitions, double maxDelay) {
		this.state = state;
		this.transitions = transitions;
		this.maxDelay = maxDelay;
		// Built once here; no member of this class rebuilds it.
		this.gantt = new GanttChart(state, maxDelay);
	}

	public ConcreteState getState() {
		return state;
	}

	public ConcreteTransitionDelays[] getTransitions() {
		return transitions;
	}

	public double getMaxDelay() {
		return maxDelay;
	}

	public GanttChart getGanttChart() {
		return gantt;
	}
}
