package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Visitor;

import java.util.Map;

/**
 * A message at height y from a source to a target line. A missing end is drawn at the message's
 * own x.
 */
public class Message extends LscNode {
	private InstanceLine source, target;

	public Message(Element prototype) {
		super(prototype);
	}

	public InstanceLine getSource() {
		return source;
	}

	public InstanceLine getTarget() {
		return target;
	}

	public void setSource(InstanceLine line) {
		InstanceLine old = source;
		source = line;
		fire(l -> l.messageSourceChanged(this, old, line));
		changed();
	}

	public void setTarget(InstanceLine line) {
		InstanceLine old = target;
		target = line;
		fire(l -> l.messageTargetChanged(this, old, line));
		changed();
	}

	@Override
	protected void remap(Map<Node, Node> copies) {
		source = (InstanceLine) copies.getOrDefault(source, source);
		target = (InstanceLine) copies.getOrDefault(target, target);
	}

	@Override
	protected String getPrototypeKey() {
		return "#message";
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitMessage(this);
	}
}
