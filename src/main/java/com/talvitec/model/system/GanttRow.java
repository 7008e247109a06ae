/*
 * Holds a label and its bars, read by zero-based position; only code in this package can reach the
 * bar list itself.
 */
package com.talvitec.model.system;

import java.util.ArrayList;
import java.util.List;

/** A labelled row of bars. */
public class GanttRow {
	public String label;
	final List<GanttBar> bars = new ArrayList<>();

	public GanttRow(String label) {
		this.label = label;
	}

	public int noOfBars() {
		return bars.size();
	}

	public GanttBar getFromNum(int index) {
		return bars.get(index);
	}
}
