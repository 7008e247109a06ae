package com.talvitec.model.core2;

import com.talvitec.engine.Option;

/**
 * Engine option values, one property per option name; a value not set here comes from the
 * prototype settings, else from the option's default. Values read from text are kept as strings
 * and parsed by the option.
 */
public class EngineSettings extends Element {
	public EngineSettings(EngineSettings prototype) {
		super(prototype);
	}

	@Override
	public EngineSettings getPrototype() {
		return (EngineSettings) prototype;
	}

	public void setPrototype(EngineSettings prototype) {
		this.prototype = prototype;
	}

	@SuppressWarnings("unchecked")
	public <T> T getValue(Option<T> option) {
		Object value = getPropertyValue(option.getName());
		return value == null ? option.getDefaultValue() : value instanceof String s ? option.fromString(s) : (T) value;
	}

	public <T> void setValue(Option<T> option, T value) {
		setProperty(option.getName(), value);
	}

	public void setValue(String optionName, String value) {
		setProperty(optionName, value);
	}

	public void resetToDefault(String optionName) {
		setProperty(optionName, null);
	}

	/** Independent settings with the same own values and prototype. */
	public EngineSettings copy() {
		EngineSettings copy = new EngineSettings(getPrototype());
		copy.putAll(this);
		return copy;
	}

	void putAll(EngineSettings settings) {
		settings.getProperties().forEach((name, p) -> setProperty(name, p.getValue()));
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitSettings(this);
	}
}
