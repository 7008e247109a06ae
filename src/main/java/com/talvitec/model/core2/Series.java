package com.talvitec.model.core2;

/**
 * An expression plotted over time ("expression" property).
 */
public class Series extends Node {
	public Series(String expression) {
		super(null);
		setProperty("expression", expression);
	}

	public String getExpression() {
		return (String) getPropertyValue("expression");
	}
}
