package com.talvitec.model.core2;

/**
 * A bend point of an edge.
 */
public class Nail extends Node {
	public Nail(Element prototype) {
		super(prototype);
	}

	@Override
	protected String getPrototypeKey() {
		return "#nail";
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitNail(this);
	}
}
