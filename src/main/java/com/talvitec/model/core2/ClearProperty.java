package com.talvitec.model.core2;

import java.util.ArrayList;

/**
 * Removes the named local property from every element and property it visits.
 */
public class ClearProperty extends AbstractVisitor {
	private final String name;

	public ClearProperty(String name) {
		this.name = name;
	}

	@Override
	public void visitElement(Element element) {
		element.setProperty(name, null);
		for (Property p : new ArrayList<>(element.getProperties().values()))
			p.accept(this);
	}
}
