package com.talvitec.engine;

/** An option holding a number typed into a field. */
public abstract class ValueOption<T> extends Option<T> {
	protected ValueOption(String name, String display, T defaultValue) {
		super(name, display, defaultValue);
	}
}
