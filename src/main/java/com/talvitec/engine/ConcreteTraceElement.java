/*
 * Records one step of a concrete simulation trace: the fixed delay, edge selection, start and
 * target states and Gantt chart. It also holds data about the target that can be replaced later
 * through setters without building a new step: its transitions, the largest delay, the horizon and
 * an optional trajectory. getTransitionDescription and traceFormat render the step as text, and
 * toString uses the same form.
 */
package com.talvitec.engine;

import com.talvitec.model.core2.DataSet2D;
import com.talvitec.model.system.AbstractTransition;
import com.talvitec.model.system.GanttChart;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteTransitionDelays;

/**
 * One step of a concrete run: the delay and edges taken from start to target, and the cached
 * successors of the target up to the horizon.
 */
public class ConcreteTraceElement extends AbstractTransition {
	private final double delay;
	private final SystemEdgeSelect[] edges;
	private final ConcreteState start, target;
	private final GanttChart gantt;
	private ConcreteTransitionDelays[] transitions;
	/**
	 * horizon starts at 10.0 until setHorizon replaces it, while maxDelay has no default and comes
	 * from the constructor.
	 */
	private double maxDelay, horizon = 10.0;
	private DataSet2D trajectory;

	public ConcreteTraceElement(double delay, SystemEdgeSelect[] edges, ConcreteState start, ConcreteState target, ConcreteTransitionDelays[] transitions, GanttChart gantt, double maxDelay) {
		this.delay = delay;
		this.edges = edges;
		this.start = start;
		this.target = target;
		this.transitions = transitions;
		this.gantt = gantt;
		this.maxDelay = maxDelay;
	}

	public double getDelay() {
		return delay;
	}

	@Override
	public SystemEdgeSelect[] getEdges() {
		return edges;
	}

	public ConcreteState getStart() {
		return start;
	}

	@Override
	public ConcreteState getTarget() {
		return target;
	}

	public GanttChart getGanttChart() {
		return gantt;
	}

	public ConcreteTransitionDelays[] getTransitions() {
		return transitions;
	}

	public void setTransitions(ConcreteTransitionDelays[] transitions) {
		this.transitions = transitions;
	}

	public double getMaxDelay() {
		return maxDelay;
	}

	public void setMaxDelay(double maxDelay) {
		this.maxDelay = maxDelay;
	}

	/** Up to where the transitions were computed. */
	public double getHorizon() {
		return horizon;
	}

	public void setHorizon(double horizon) {
		this.horizon = horizon;
	}

	public DataSet2D getTrajectory() {
		return trajectory;
	}

	public void setTrajectory(DataSet2D trajectory) {
		this.trajectory = trajectory;
	}

	/** "delay d" and then the edges taken. */
	@Override
	public String getTransitionDescription() {
		// For delay 2.5 and no edges this gives "delay 2.5"; with edges it appends ": " and the
		// superclass's edge description.
		return "delay " + delay + (edges == null || edges.length == 0 ? "" : ": " + super.getTransitionDescription());
	}

	public String traceFormat() {
		// Gives the step description, an arrow, and then the target state's own trace format.
		return getTransitionDescription() + " -> " + target.traceFormat();
	}

	@Override
	public String toString() {
		return traceFormat();
	}
}
