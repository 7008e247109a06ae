/*
 * Parses an on/off option from text and dispatches it to the visitor's boolean overload.
 */
package com.talvitec.engine;

/** An on/off option. */
public class BooleanOption extends Option<Boolean> {
	public BooleanOption(String name, String display, Boolean defaultValue) {
		super(name, display, defaultValue);
	}

	@Override
	public Boolean fromString(String text) {
		// Matching is case-sensitive: only "true" and "false" parse, and "TRUE" or null give null.
		return "true".equals(text) ? Boolean.TRUE : "false".equals(text) ? Boolean.FALSE : null;
	}

	@Override
	public void accept(OptionVisitor visitor) {
		visitor.visit(this);
	}
}
