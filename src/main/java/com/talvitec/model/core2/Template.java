/*
 * Creates its locations, branch points and edges from prototype elements that it reads from its
 * own "#location", "#branchpoint" and "#edge" properties.
 */
package com.talvitec.model.core2;

/**
 * A timed automaton: locations, branch points and edges.
 */
public class Template extends AbstractTemplate {
	public Template(Element prototype) {
		super(prototype);
	}

	public Location createLocation() {
		return new Location((Element) getPropertyValue("#location"));
	}

	public BranchPoint createBranchPoint() {
		return new BranchPoint((Element) getPropertyValue("#branchpoint"));
	}

	public Edge createEdge() {
		return new Edge((Element) getPropertyValue("#edge"));
	}

	@Override
	protected String getPrototypeKey() {
		return "#template";
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitTemplate(this);
	}
}
