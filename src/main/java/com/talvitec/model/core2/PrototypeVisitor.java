package com.talvitec.model.core2;

import java.util.ArrayList;

/**
 * Walks a prototype tree: every property of an element, their own properties, and the
 * prototype elements held as property values ("#template", "#location", ...).
 */
public abstract class PrototypeVisitor extends AbstractVisitor {
	@Override
	public void visitElement(Element element) {
		for (Property p : new ArrayList<>(element.getProperties().values()))
			p.accept(this);
		if (element instanceof Property p && p.getValue() instanceof Element e)
			e.accept(this);
	}
}
