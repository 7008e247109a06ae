/*
 * A location kind that edges can start or end at; it is visited through visitBranchPoint.
 */
package com.talvitec.model.core2;

public class BranchPoint extends AbstractLocation {
	public BranchPoint(Element prototype) {
		super(prototype);
	}

	@Override
	protected String getPrototypeKey() {
		return "#branchpoint";
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitBranchPoint(this);
	}
}
