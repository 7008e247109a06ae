/*
 * Models a transition whose source and target are plain references rather than tree links, with
 * its nails as child nodes made from the "#nail" prototype. The setters tell listeners on the edge
 * and its prototype chain, then mark the content above it changed. When the edge is copied with
 * its subtree, remap keeps its endpoints pointing at the copied locations.
 */
package com.talvitec.model.core2;

import java.util.Map;

/**
 * A transition between two locations; its children are its nails. All its labels are addressed
 * in XPaths as label[@kind='…'].
 */
public class Edge extends Node {
	private AbstractLocation source, target;

	public Edge(Element prototype) {
		super(prototype);
	}

	public AbstractLocation getSource() {
		return source;
	}

	public AbstractLocation getTarget() {
		return target;
	}

	public void setSource(AbstractLocation location) {
		AbstractLocation old = source;
		source = location;
		fire(l -> l.edgeSourceChanged(this, old, location));
		changed();
	}

	public void setTarget(AbstractLocation location) {
		AbstractLocation old = target;
		target = location;
		fire(l -> l.edgeTargetChanged(this, old, location));
		changed();
	}

	public Nail createNail() {
		return new Nail((Element) getPropertyValue("#nail"));
	}

	public Nail getNails() {
		return (Nail) getFirst();
	}

	public String getName() {
		// With source A and target B this gives "A->B"; a missing end leaves that side empty, as
		// in "A->".
		return (source == null ? "" : source.getName()) + "->" + (target == null ? "" : target.getName());
	}

	@Override
	public String getFriendlyName() {
		return getName();
	}

	@Override
	protected String getTag() {
		return "transition";
	}

	@Override
	protected String getPropertyTag(String name) {
		// A guard label, for example, becomes label[@kind='guard'].
		return "label[@kind='" + name + "']";
	}

	@Override
	protected String getPrototypeKey() {
		return "#edge";
	}

	@Override
	protected void remap(Map<Node, Node> copies) {
		// An endpoint outside the copied subtree has no entry in copies and keeps its original
		// location.
		source = (AbstractLocation) copies.getOrDefault(source, source);
		target = (AbstractLocation) copies.getOrDefault(target, target);
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitEdge(this);
	}
}
