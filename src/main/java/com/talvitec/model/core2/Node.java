package com.talvitec.model.core2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An element in an ordered sibling list that may hold children of its own. Insertion and
 * removal are reported to the listeners of the child (and its prototypes).
 */
public class Node extends Element {
	private Node first, last, prev, next;

	public Node(Element prototype) {
		super(prototype);
	}

	public Node getFirst() {
		return first;
	}

	public Node getLast() {
		return last;
	}

	public Node getNext() {
		return next;
	}

	Node getPrevious() {
		return prev;
	}

	/** Inserts child after the given sibling, or first when after is null. */
	public Node insert(Node child, Node after) {
		link(child, after);
		child.fire(l -> l.afterInsertion(this, child));
		changed();
		return child;
	}

	void link(Node child, Node after) {
		if (child.isLinked())
			child.unlink();
		child.parent = this;
		child.prev = after;
		child.next = after == null ? first : after.next;
		if (child.next == null)
			last = child;
		else
			child.next.prev = child;
		if (after == null)
			first = child;
		else
			after.next = child;
	}

	/** Takes this node out of its parent's list. */
	public void remove() {
		Node p = (Node) parent;
		fire(l -> l.beforeRemoval(p, this));
		unlink();
		fire(l -> l.afterRemoval(p, this));
		p.changed();
	}

	void unlink() {
		Node p = (Node) parent;
		if (prev == null)
			p.first = next;
		else
			prev.next = next;
		if (next == null)
			p.last = prev;
		else
			next.prev = prev;
		prev = next = null;
		parent = null;
	}

	/** Moves this node after the given sibling (first when null). */
	void move(Node after) {
		Node p = (Node) parent;
		unlink();
		p.link(this, after);
		fire(l -> l.afterMove(p, this));
		p.changed();
	}

	public Iterable<Node> getChildren() {
		return getChildrenAs(Node.class);
	}

	public <T> Iterable<T> getChildrenAs(Class<T> type) {
		List<T> list = new ArrayList<>();
		for (Node n = first; n != null; n = n.next)
			if (type.isInstance(n))
				list.add(type.cast(n));
		return list;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitNode(this);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Node c = (Node) super.clone();
		c.first = c.last = c.prev = c.next = null;
		Map<Node, Node> copies = new HashMap<>();
		for (Node n = first; n != null; n = n.next) {
			Node d = (Node) n.clone();
			copies.put(n, d);
			c.link(d, c.last);
		}
		for (Node d = c.first; d != null; d = d.next)
			d.remap(copies);
		return c;
	}

	/** Points references to other nodes of a copied subtree at their copies. */
	protected void remap(Map<Node, Node> copies) {
	}

	@Override
	public void importInto(Element target) {
		super.importInto(target);
		for (Node n = first; n != null; n = n.next)
			n.importInto(this);
	}

	private boolean isLinked() {
		return parent instanceof Node p && (prev != null || p.first == this);
	}

	@Override
	public String getXPathTag() {
		String tag = getTag();
		if (!isLinked())
			return tag;
		int i = 1;
		for (Node n = prev; n != null; n = n.prev)
			if (n.getTag().equals(tag))
				i++;
		return tag + "[" + i + "]";
	}

	@Override
	protected Element resolveStep(String step) {
		int b = step.indexOf('[');
		String tag = b < 0 ? step : step.substring(0, b);
		int index = 1;
		if (b >= 0) {
			if (step.charAt(b + 1) == '@')
				return super.resolveStep(step);
			index = Integer.parseInt(step.substring(b + 1, step.length() - 1));
		}
		for (Node n = first; n != null; n = n.next)
			if (n.getTag().equals(tag) && --index == 0)
				return n;
		return b < 0 ? super.resolveStep(step) : null;
	}
}
