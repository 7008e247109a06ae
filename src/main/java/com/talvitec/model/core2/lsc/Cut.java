package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Visitor;

/**
 * A cut across the instance lines of a chart.
 */
public class Cut extends LscNode {
	public Cut(Element prototype) {
		super(prototype);
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitCut(this);
	}
}
