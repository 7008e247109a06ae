package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Visitor;

/**
 * A lifeline at x; it runs down the chart's length.
 */
public class InstanceLine extends LscNode {
	public InstanceLine(Element prototype) {
		super(prototype);
	}

	/** The chart length, null while the line is in no template. */
	public Integer getLength() {
		return getTemplate() instanceof LscTemplate t ? t.getLength() : null;
	}

	@Override
	protected String getTag() {
		return "instance";
	}

	@Override
	protected String getPrototypeKey() {
		return "#instance";
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitInstanceLine(this);
	}
}
