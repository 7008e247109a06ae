package com.talvitec.engine;

import java.util.List;

/** Sorted, disjoint delay intervals. */
public final class RangeSet {
	private final List<Range> ranges;

	public RangeSet(List<Range> ranges) {
		this.ranges = ranges;
	}

	public List<Range> getRanges() {
		return ranges;
	}

	/** The start of the first range. */
	public double getStart() {
		return ranges.get(0).start;
	}

	/** The end of the last range; infinite when unbounded. */
	public double getEnd() {
		return ranges.get(ranges.size() - 1).end;
	}

	public boolean contains(double value) {
		return ranges.stream().anyMatch(r -> r.start <= value && value <= r.end);
	}

	/** The range holding the value, else the nearest one; null only when empty. */
	public Range getClosestRange(double value) {
		Range best = null;
		double distance = Double.POSITIVE_INFINITY;
		for (Range r : ranges) {
			double d = value < r.start ? r.start - value : value > r.end ? value - r.end : 0;
			if (d < distance) {
				distance = d;
				best = r;
			}
		}
		return best;
	}
}
