package com.talvitec.model.core2;

import java.util.Objects;

/**
 * A named value of an element. It is an element itself, so it has properties of its own (label
 * position, font, errors). Its prototype is the same-named property of the owner's prototype.
 */
public class Property extends Element {
	private final String name;
	Object value;

	public Property(Element prototype, String name) {
		super(prototype);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		Object old = this.value;
		this.value = value;
		fireChanged(old, value);
	}

	/**
	 * Tells the listeners of this property and its prototypes, then those of the owner itself.
	 * Names starting with "#" are not persistent and leave the version alone, and so do engine
	 * "settings", whose changes are tracked by the document's "#settingsChanged" flag. Nor does a
	 * change that is not one: an absent value is written like "".
	 */
	void fireChanged(Object old, Object value) {
		// The prototypes' listeners work on the tree around the owner: a node not inserted yet
		// (a new location, edge or template) does not reach them.
		if (parent instanceof Node n && n.getParent() == null && !(n instanceof Document) && !(n instanceof QueryList))
			fireLocal(l -> l.propertyChanged(this, name, old, value));
		else
			fire(l -> l.propertyChanged(this, name, old, value));
		if (parent != null) {
			parent.fireLocal(l -> l.propertyChanged(this, name, old, value));
			if (!name.startsWith("#") && !name.equals("settings") && !Objects.equals(old == null ? "" : old, value == null ? "" : value))
				parent.changed();
		}
	}

	@Override
	public String getFriendlyName() {
		return name;
	}

	@Override
	public String getXPathTag() {
		return parent == null ? name : parent.getPropertyTag(name);
	}

	@Override
	protected Element resolveStep(String step) {
		return getProperty(step);
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitProperty(this);
	}
}
