package com.talvitec.model.core2;

/**
 * A node an edge can start or end at.
 */
public abstract class AbstractLocation extends Node {
	protected AbstractLocation(Element prototype) {
		super(prototype);
	}

	public String getName() {
		return getFriendlyName();
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
