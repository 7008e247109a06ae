/*
 * Restricts an option to a given list of choices, which are written as each choice's value and
 * parsed back by matching that value.
 */
package com.talvitec.engine;

import java.util.List;

/** An option with one of a fixed list of choices. */
public class ChoiceOption extends Option<Choice> {
	private final List<Choice> choices;

	public ChoiceOption(String name, String display, Choice defaultValue, List<Choice> choices) {
		super(name, display, defaultValue);
		this.choices = choices;
	}

	public List<Choice> getChoices() {
		return choices;
	}

	@Override
	public Choice fromString(String text) {
		// Returns the first choice whose value equals the text, or null when none matches.
		return choices.stream().filter(c -> c.getValue().equals(text)).findFirst().orElse(null);
	}

	@Override
	public String toString(Choice value) {
		return value.getValue();
	}

	@Override
	public void accept(OptionVisitor visitor) {
		visitor.visit(this);
	}
}
