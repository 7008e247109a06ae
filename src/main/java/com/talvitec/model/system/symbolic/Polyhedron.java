package com.talvitec.model.system.symbolic;

import java.util.List;

/** The clock zone of a symbolic state: its constraints as text and its DBM (row and column 0 = reference clock). */
public class Polyhedron {
	private final List<String> constraints;
	private final int[][] dbm;

	public Polyhedron(List<String> constraints, int[][] dbm) {
		this.constraints = constraints;
		this.dbm = dbm;
	}

	public int[][] getDBM() {
		return dbm;
	}

	public List<String> getConstraints() {
		return constraints;
	}

	public void getAllConstraints(List<String> out) {
		out.addAll(constraints);
	}

	public void getSufficientConstraints(List<String> out) {
		out.addAll(constraints);
	}
}
