/*
 * Holds one concrete state: the process locations from SystemState plus the time and the integer,
 * floating-point and clock value arrays, which are stored and returned as the same arrays passed
 * in; only the time can be replaced.
 */
package com.talvitec.model.system.concrete;

import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.SystemState;

/** A concrete state: locations, the time, and integer, floating-point and clock values. */
public class ConcreteState extends SystemState {
	private double time;
	private final int[] vars;
	private final double[] fpVars, clocks;

	public ConcreteState(SystemLocation[] locations, double time, int[] vars, double[] fpVars, double[] clocks) {
		super(locations);
		this.time = time;
		this.vars = vars;
		this.fpVars = fpVars;
		this.clocks = clocks;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public int[] getVars() {
		return vars;
	}

	public double[] getFPVars() {
		return fpVars;
	}

	public double[] getClocks() {
		return clocks;
	}

	@Override
	public String description() {
		// For example, locations (P.a, Q.b) at time 2.5 read as "(P.a, Q.b) at 2.5".
		return traceFormat() + " at " + time;
	}
}
