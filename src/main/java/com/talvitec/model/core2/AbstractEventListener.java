/*
 * Adapter for EventListener whose callbacks are all empty, so a subclass overrides only the events
 * it cares about.
 */
package com.talvitec.model.core2;

import com.talvitec.model.core2.lsc.AnchoredNode;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.Message;

/**
 * Model events; every callback does nothing unless overridden.
 */
public abstract class AbstractEventListener implements EventListener {
	public void propertyChanged(Property src, String name, Object oldValue, Object newValue) {
	}

	public void afterInsertion(Node parent, Node child) {
	}

	public void beforeRemoval(Node parent, Node child) {
	}

	public void afterRemoval(Node parent, Node child) {
	}

	public void afterMove(Node parent, Node child) {
	}

	/**
	 * Both the old and the new endpoint are passed, so a listener can update state for each.
	 */
	public void edgeSourceChanged(Edge e, AbstractLocation oldSource, AbstractLocation newSource) {
	}

	public void edgeTargetChanged(Edge e, AbstractLocation oldTarget, AbstractLocation newTarget) {
	}

	/**
	 * Messages report changes of their instance lines the same way edges report locations.
	 */
	public void messageSourceChanged(Message m, InstanceLine oldSource, InstanceLine newSource) {
	}

	public void messageTargetChanged(Message m, InstanceLine oldTarget, InstanceLine newTarget) {
	}

	public void anchorChanged(AnchoredNode node, InstanceLine oldLine, InstanceLine newLine) {
	}
}
