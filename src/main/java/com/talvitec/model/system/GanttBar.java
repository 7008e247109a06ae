package com.talvitec.model.system;

import com.talvitec.model.system.concrete.Limit;

/** A bar of a Gantt row; the painter stores the bar's last pixel bounds in it. */
public class GanttBar implements Cloneable {
	public int value;
	public Limit fromTime, toTime;
	public int xStart, xEnd, yStart, yEnd;
	private final String text;

	public GanttBar(int value, Limit fromTime, Limit toTime, String text) {
		this.value = value;
		this.fromTime = fromTime;
		this.toTime = toTime;
		this.text = text;
	}

	public boolean insideBar(int x, int y) {
		return xStart <= x && x <= xEnd && yStart <= y && y <= yEnd;
	}

	@Override
	protected GanttBar clone() throws CloneNotSupportedException {
		return (GanttBar) super.clone();
	}

	@Override
	public String toString() {
		return text + " " + fromTime + " - " + toTime;
	}
}
