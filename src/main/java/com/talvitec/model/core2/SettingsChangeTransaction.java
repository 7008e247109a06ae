package com.talvitec.model.core2;

import com.talvitec.engine.Option;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Option changes collected first and applied to the settings together; a null value resets.
 */
public class SettingsChangeTransaction {
	private final EngineSettings settings;
	private final Map<Option<?>, Object> values = new LinkedHashMap<>();

	public SettingsChangeTransaction(EngineSettings settings) {
		this.settings = settings;
	}

	public <T> void setValue(Option<T> option, T value) {
		values.put(option, value);
	}

	/** Whether the option will have its default value once the changes are applied. */
	public boolean willBeDefaultValue(Option<?> option) {
		Object value = values.containsKey(option) ? values.get(option) : settings.getValue(option);
		return value == null || value.equals(option.getDefaultValue());
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public void execute() {
		values.forEach((option, value) -> settings.setValue((Option) option, value));
	}
}
