package com.talvitec.model.system;

import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.Limit;

import java.util.ArrayList;
import java.util.List;

/** Rows of time bars. */
public class GanttChart implements Cloneable {
	private List<GanttRow> rows = new ArrayList<>();

	public GanttChart() {
	}

	/**
	 * The chart of a concrete state: a row per process, labelled with its name, whose bar is the
	 * process's location (value = location index) from the state's time until maxDelay later,
	 * unbounded when maxDelay is infinite.
	 */
	public GanttChart(ConcreteState state, double maxDelay) {
		for (SystemLocation l : state.getLocations()) {
			GanttRow row = new GanttRow(l.getProcess().getName());
			row.bars.add(new GanttBar(l.getIndex(), new Limit(state.getTime(), false), new Limit(state.getTime() + maxDelay, false), l.toString()));
			rows.add(row);
		}
	}

	public int noOfRows() {
		return rows.size();
	}

	public GanttRow getRow(int index) {
		return rows.get(index);
	}

	/** The latest finite bar end, or an unbounded limit if there is none. */
	public Limit maximalNonInfiniteEndTime() {
		Limit max = new Limit();
		for (GanttRow r : rows)
			for (GanttBar b : r.bars)
				if (!b.toTime.isUnbounded() && (max.isUnbounded() || b.toTime.getValue() > max.getValue()))
					max = b.toTime;
		return max;
	}

	/** Copies the rows and bars too, since bars hold paint positions. */
	@Override
	public Object clone() throws CloneNotSupportedException {
		GanttChart c = (GanttChart) super.clone();
		c.rows = new ArrayList<>();
		for (GanttRow r : rows) {
			GanttRow copy = new GanttRow(r.label);
			for (GanttBar b : r.bars)
				copy.bars.add(b.clone());
			c.rows.add(copy);
		}
		return c;
	}
}
