package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.Element;

/**
 * A condition or update: a labelled node attached to instance lines.
 */
public abstract class AnchoredNode extends LscNode {
	protected AnchoredNode(Element prototype) {
		super(prototype);
	}

	/** The first (primary) instance line, or null. */
	public InstanceLine getAnchor() {
		return getAnchors().isEmpty() ? null : getAnchors().get(0);
	}

	public String getLabelValue() {
		Object text = getLabel().getValue();
		return text == null ? "" : (String) text;
	}
}
