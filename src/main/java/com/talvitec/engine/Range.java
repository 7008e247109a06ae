/*
 * One interval of delays, held as two public doubles and compared by value.
 */
package com.talvitec.engine;

/** A closed delay interval; end may be infinite. */
public final class Range {
	public final double start, end;

	public Range(double start, double end) {
		this.start = start;
		this.end = end;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Range r && r.start == start && r.end == end;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(start) * 31 + Double.hashCode(end);
	}

	@Override
	public String toString() {
		// An unbounded end prints as Infinity, e.g. [2.0, Infinity].
		return "[" + start + ", " + end + "]";
	}
}
