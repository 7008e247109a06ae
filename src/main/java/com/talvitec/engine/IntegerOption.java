/*
 * An integer engine option whose parsed values must lie within bounds fixed at construction; text
 * that is not an integer or falls outside them parses to null.
 */
package com.talvitec.engine;

/** An integer option within a range. */
public class IntegerOption extends ValueOption<Integer> {
	private final int min, max;

	public IntegerOption(String name, String display, Integer defaultValue, int min, int max) {
		super(name, display, defaultValue);
		this.min = min;
		this.max = max;
	}

	public int getRangeMin() {
		return min;
	}

	public int getRangeMax() {
		return max;
	}

	@Override
	public Integer fromString(String text) {
		try {
			int v = Integer.valueOf(text.trim());
			// Both bounds are inclusive: with min 1 and max 8, the text " 8 " trims to 8 and is
			// kept, while 9 gives null.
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
