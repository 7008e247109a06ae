/*
 * Remembers the local Property object and its value before setting, and hands both back to
 * restoreProperty on undo.
 */
package com.talvitec.model.core2;

/**
 * Sets a property of an element; a null value removes the local property.
 */
public class SetPropertyCommand extends Command {
	protected final Element element;
	protected final String name;
	private final Object value;
	private Property old;
	private Object oldValue;

	public SetPropertyCommand(Element element, String name, Object value) {
		this.element = element;
		this.name = name;
		this.value = value;
	}

	@Override
	public void execute() {
		// Null here means the element had no local property of that name.
		old = element.getLocalProperty(name);
		oldValue = old == null ? null : old.getValue();
		element.setProperty(name, value);
	}

	@Override
	public void undo() {
		element.restoreProperty(name, old, oldValue);
	}

	@Override
	public Element getModifiedElement() {
		return element;
	}
}
