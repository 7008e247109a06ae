/*
 * Holds the prechart box and the list of instance lines it spans. add and remove edit that list
 * and call changed afterwards. On copying, clone gives the copy its own list, and remap then swaps
 * each line that was copied for its copy, keeping the others as they were.
 */
package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Visitor;

import java.util.ArrayList;
import java.util.Map;

/**
 * The chart's precondition: a box from the header down to y across its instance lines.
 */
public class Prechart extends LscNode {
	private ArrayList<InstanceLine> instances = new ArrayList<>();

	public Prechart(Element prototype) {
		super(prototype);
	}

	public ArrayList<InstanceLine> getInstances() {
		return instances;
	}

	/**
	 * Duplicates are not checked: adding a line twice lists it twice, and remove takes out only
	 * the first occurrence.
	 */
	public void add(InstanceLine line) {
		instances.add(line);
		changed();
	}

	public void remove(InstanceLine line) {
		instances.remove(line);
		changed();
	}

	@Override
	protected void remap(Map<Node, Node> copies) {
		instances = remap(instances, copies);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Prechart c = (Prechart) super.clone();
		c.instances = new ArrayList<>(instances);
		return c;
	}

	@Override
	protected String getPrototypeKey() {
		return "#prechart";
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitPrechart(this);
	}
}
