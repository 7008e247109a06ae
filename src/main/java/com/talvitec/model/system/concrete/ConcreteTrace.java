package com.talvitec.model.system.concrete;

import com.talvitec.engine.ConcreteTraceElement;
import com.talvitec.model.system.AbstractTrace;

/** A concrete trace; its .uctr file is the JSON of engine.protocol.viewmodel.ConcreteTraceViewModel. */
public class ConcreteTrace extends AbstractTrace<ConcreteTraceElement> {
	@Override
	public ConcreteTrace copy() {
		ConcreteTrace c = new ConcreteTrace();
		c.transitions.addAll(transitions);
		return c;
	}
}
