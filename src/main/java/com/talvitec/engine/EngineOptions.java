package com.talvitec.engine;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvitec.model.core2.EngineSettings;

import java.util.ArrayList;
import java.util.List;

/** The engine's option tree: top level booleans, choices and sets; sets hold choices and numbers. */
public class EngineOptions {
	private final List<Option<?>> options;

	public EngineOptions(List<Option<?>> options) {
		this.options = options;
	}

	/** Builds the tree from the engine's option nodes: {"kind":"bool|choice|int|decimal|set","name","display","default",...}. */
	public static EngineOptions fromJson(JsonArray nodes) {
		return new EngineOptions(options(nodes));
	}

	private static List<Option<?>> options(JsonArray nodes) {
		List<Option<?>> list = new ArrayList<>();
		for (JsonElement e : nodes) {
			JsonObject o = e.getAsJsonObject();
			String name = o.get("name").getAsString(), display = o.get("display").getAsString();
			list.add(switch (o.get("kind").getAsString()) {
				case "bool" -> new BooleanOption(name, display, o.get("default").getAsBoolean());
				case "choice" -> {
					List<Choice> choices = new ArrayList<>();
					for (JsonElement c : o.getAsJsonArray("choices"))
						choices.add(new Choice(c.getAsJsonObject().get("value").getAsString(), c.getAsJsonObject().get("display").getAsString()));
					String def = o.get("default").getAsString();
					yield new ChoiceOption(name, display, choices.stream().filter(c -> c.getValue().equals(def)).findFirst().orElse(null), choices);
				}
				case "int" -> new IntegerOption(name, display, o.get("default").getAsInt(), o.get("min").getAsInt(), o.get("max").getAsInt());
				case "decimal" -> new DecimalOption(name, display, o.get("default").getAsDouble(), o.get("min").getAsDouble(), o.get("max").getAsDouble(),
						o.get("fracMin").getAsInt(), o.get("fracMax").getAsInt());
				case "set" -> new OptionSet(name, display, options(o.getAsJsonArray("options")));
				default -> throw new IllegalArgumentException("Unknown option kind " + o.get("kind"));
			});
		}
		return list;
	}

	/** Every option that holds a value, sets unfolded. */
	private List<Option<?>> values() {
		List<Option<?>> list = new ArrayList<>();
		for (Option<?> o : options)
			if (o instanceof OptionSet set)
				list.addAll(set.getOptions());
			else
				list.add(o);
		return list;
	}

	public EngineSettings getDefaultSettings() {
		EngineSettings settings = new EngineSettings(null);
		values().forEach(o -> setDefault(settings, o));
		return settings;
	}

	private static <T> void setDefault(EngineSettings settings, Option<T> option) {
		settings.setValue(option, option.getDefaultValue());
	}

	/** Adds the name of each option the settings hold that is unknown here or has an invalid value. */
	public void validate(EngineSettings settings, List<String> unsupported) {
		for (String name : settings.getProperties().keySet()) {
			Option<?> o = getOption(name);
			if (!name.startsWith("#") && (o == null || o instanceof OptionSet || settings.getValue(o) == null))
				unsupported.add(name);
		}
	}

	/** The values in effect as the engine reads them, by option name. */
	JsonObject toJson(EngineSettings settings) {
		JsonObject json = new JsonObject();
		if (settings != null)
			for (Option<?> o : values())
				json.addProperty(o.getName(), text(settings, o));
		return json;
	}

	private static <T> String text(EngineSettings settings, Option<T> option) {
		T value = settings.getValue(option);
		return value == null ? null : option.toString(value);
	}

	/** Visits the top-level options in order. */
	public void accept(OptionVisitor visitor) {
		options.forEach(o -> o.accept(visitor));
	}

	/** The option of that name, also inside sets; null if unknown. */
	public Option<?> getOption(String name) {
		for (Option<?> o : options) {
			if (o.getName().equals(name))
				return o;
			if (o instanceof OptionSet set)
				for (Option<?> c : set.getOptions())
					if (c.getName().equals(name))
						return c;
		}
		return null;
	}
}
