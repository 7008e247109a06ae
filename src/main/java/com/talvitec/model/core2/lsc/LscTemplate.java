package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Visitor;

/**
 * A live sequence chart: instance lines with messages, conditions, updates and a prechart.
 * Properties name, parameter, declaration, type, mode and length (of the lines).
 */
public class LscTemplate extends AbstractTemplate {
	public LscTemplate(Element prototype) {
		super(prototype);
	}

	public InstanceLine createInstanceLine() {
		return new InstanceLine((Element) getPropertyValue("#instance"));
	}

	public Message createMessage() {
		return new Message((Element) getPropertyValue("#message"));
	}

	public Condition createCondition() {
		return new Condition((Element) getPropertyValue("#condition"));
	}

	public Update createUpdate() {
		return new Update((Element) getPropertyValue("#update"));
	}

	public Prechart createPrechart() {
		return new Prechart((Element) getPropertyValue("#prechart"));
	}

	public int getLength() {
		return (Integer) getPropertyValue("length");
	}

	@Override
	protected String getPrototypeKey() {
		return "#lscTemplate";
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitLscTemplate(this);
	}
}
