package com.talvitec.engine;

/** One alternative of a choice option; equal by value, shown by its label. */
public class Choice {
	private final String value, display;

	public Choice(String value, String display) {
		this.value = value;
		this.display = display;
	}

	public String getValue() {
		return value;
	}

	public String getDisplay() {
		return display;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Choice c && c.value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return display;
	}
}
