/*
 * Parses text as a double and accepts it only inside the range; getters expose the range and the
 * digit counts to whatever displays the value.
 */
package com.talvitec.engine;

/** A decimal option within a range, shown with fracMin to fracMax fraction digits. */
public class DecimalOption extends ValueOption<Double> {
	private final double min, max;
	private final int fracMin, fracMax;

	public DecimalOption(String name, String display, Double defaultValue, double min, double max, int fracMin, int fracMax) {
		super(name, display, defaultValue);
		this.min = min;
		this.max = max;
		this.fracMin = fracMin;
		this.fracMax = fracMax;
	}

	public double getRangeMin() {
		return min;
	}

	public double getRangeMax() {
		return max;
	}

	public int getFracMin() {
		return fracMin;
	}

	public int getFracMax() {
		return fracMax;
	}

	@Override
	public Double fromString(String text) {
		try {
			double v = Double.valueOf(text.trim());
			// Both bounds are inclusive: with min 0 and max 1, " 1 " trims to 1.0 and is kept,
			// while "1.5" gives null, as does text that does not parse.
			return v < min || v > max ? null : v;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public void accept(OptionVisitor visitor) {
		visitor.visit(this);
	}
}
