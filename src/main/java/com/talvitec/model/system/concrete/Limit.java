/*
 * Holds a time bound whose unbounded flag comes from the value being infinite; the no-argument
 * form gives a strict infinite bound.
 */
package com.talvitec.model.system.concrete;

/** A time bound, possibly unbounded, strict or not. */
public class Limit {
	private final double value;
	private final boolean strict, unbounded;

	public Limit() {
		this(Double.POSITIVE_INFINITY, true);
	}

	public Limit(double value, boolean strict) {
		this.value = value;
		this.strict = strict;
		this.unbounded = Double.isInfinite(value);
	}

	public boolean isUnbounded() {
		return unbounded;
	}

	public double getValue() {
		return value;
	}

	public double getDoubleValue() {
		return value;
	}

	public boolean isStrict() {
		return strict;
	}

	@Override
	public String toString() {
		// Strict bounds print in parentheses, e.g. 5.0 as (5.0); infinite ones print as the
		// infinity sign.
		return unbounded ? "\u221e" : (strict ? "(" : "") + value + (strict ? ")" : "");
	}
}
