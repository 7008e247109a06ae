/*
 * An update node kept on one anchor line at index 0, with an optional link to a condition it is
 * attached to. setAnchor goes through the base class, so anchor-changed events fire. remap
 * redirects the anchors and then the condition to their copies, if they were copied.
 */
package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Visitor;

import java.util.Map;

/**
 * An assignment on one instance line, optionally attached to a condition on that line.
 */
public class Update extends AnchoredNode {
	public Condition anchoredToCondition;

	public Update(Element prototype) {
		super(prototype);
	}

	public Condition getAnchoredToCondition() {
		return anchoredToCondition;
	}

	public void setAnchoredToCondition(Condition condition) {
		anchoredToCondition = condition;
		changed();
	}

	/**
	 * On an empty list the line is added; otherwise only the first entry is replaced.
	 */
	public void setAnchor(InstanceLine line) {
		if (getAnchors().isEmpty())
			addAnchor(0, line);
		else
			setAnchor(0, line);
	}

	@Override
	protected void remap(Map<Node, Node> copies) {
		super.remap(copies);
		anchoredToCondition = (Condition) copies.getOrDefault(anchoredToCondition, anchoredToCondition);
	}

	@Override
	protected String getPrototypeKey() {
		return "#update";
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitUpdate(this);
	}
}
