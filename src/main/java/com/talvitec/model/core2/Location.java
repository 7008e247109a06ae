package com.talvitec.model.core2;

/**
 * A location of a timed automaton. Its labels other than the name are addressed in XPaths as
 * label[@kind='…'].
 */
public class Location extends AbstractLocation {
	public Location(Element prototype) {
		super(prototype);
	}

	@Override
	protected String getPrototypeKey() {
		return "#location";
	}

	@Override
	protected String getPropertyTag(String name) {
		return name.equals("name") ? name : "label[@kind='" + name + "']";
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitLocation(this);
	}
}
