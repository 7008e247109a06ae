package com.talvitec.engine;

import com.talvitec.model.core2.EngineSettings;

import java.util.List;

/** A named group of options, edited in one dialog. */
public class OptionSet extends Option<Void> {
	private final List<Option<?>> options;

	public OptionSet(String name, String display, List<Option<?>> options) {
		super(name, display, null);
		this.options = options;
	}

	public List<Option<?>> getOptions() {
		return options;
	}

	/** Set when any of its options is. */
	@Override
	public boolean isSet(EngineSettings settings) {
		return options.stream().anyMatch(o -> o.isSet(settings));
	}

	@Override
	public Void fromString(String text) {
		return null;
	}

	@Override
	public void accept(OptionVisitor visitor) {
		visitor.visit(this);
	}

	public void optionsAccept(OptionVisitor visitor) {
		options.forEach(o -> o.accept(visitor));
	}
}
