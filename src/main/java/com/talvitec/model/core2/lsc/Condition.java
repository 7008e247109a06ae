package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Visitor;

/**
 * A condition spanning one or more instance lines; hot (mandatory) or cold.
 */
public class Condition extends AnchoredNode {
	public Condition(Element prototype) {
		super(prototype);
	}

	@Override
	protected String getPrototypeKey() {
		return "#condition";
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitCondition(this);
	}
}
