package com.talvitec.engine;

import com.talvitec.model.core2.EngineSettings;

import java.util.Objects;

/** An engine option: a command-line-like name (e.g. --diagnostic), a label and a default value. */
public abstract class Option<T> {
	private final String name, display;
	private final T defaultValue;

	protected Option(String name, String display, T defaultValue) {
		this.name = name;
		this.display = display;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public String getDisplay() {
		return display;
	}

	public T getDefaultValue() {
		return defaultValue;
	}

	/** Whether the settings give a value other than the default. */
	public boolean isSet(EngineSettings settings) {
		return !Objects.equals(settings.getValue(this), defaultValue);
	}

	/** Parses a value as the engine writes it; null if it is not valid. */
	public abstract T fromString(String text);

	/** The value as the engine reads it. */
	public String toString(T value) {
		return String.valueOf(value);
	}

	public abstract void accept(OptionVisitor visitor);
}
