package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Common base of the LSC elements. A node may be anchored on instance lines; while an anchor is
 * dragged its entry is null and the node's own x stands for it.
 */
public abstract class LscNode extends Node {
	private ArrayList<InstanceLine> anchors = new ArrayList<>();

	protected LscNode(Element prototype) {
		super(prototype);
	}

	public boolean isHot() {
		return hasFlag("hot");
	}

	public ArrayList<InstanceLine> getAnchors() {
		return anchors;
	}

	/** The text property shown as the node's label: "message", "condition" or "update". */
	public Property getLabel() {
		return getProperty(getTag());
	}

	void addAnchor(int i, InstanceLine line) {
		anchors.add(i, line);
		anchorChanged(null, line);
	}

	InstanceLine setAnchor(int i, InstanceLine line) {
		InstanceLine old = anchors.set(i, line);
		anchorChanged(old, line);
		return old;
	}

	InstanceLine removeAnchor(int i) {
		InstanceLine old = anchors.remove(i);
		anchorChanged(old, null);
		return old;
	}

	private void anchorChanged(InstanceLine old, InstanceLine line) {
		if (this instanceof AnchoredNode a)
			fire(l -> l.anchorChanged(a, old, line));
		changed();
	}

	/** Index of the anchor nearest to x. */
	int nearestAnchor(int x) {
		int best = 0;
		for (int i = 1; i < anchors.size(); i++)
			if (Math.abs(anchors.get(i).getX() - x) < Math.abs(anchors.get(best).getX() - x))
				best = i;
		return best;
	}

	/** A label's XPath step: "name" by name, other texts as label[@kind='…']. */
	@Override
	protected String getPropertyTag(String name) {
		return name.equals("name") ? name : "label[@kind='" + name + "']";
	}

	@SuppressWarnings("unchecked")
	static <T extends Node> ArrayList<T> remap(ArrayList<T> list, Map<Node, Node> copies) {
		ArrayList<T> copy = new ArrayList<>();
		for (T n : list)
			copy.add((T) copies.getOrDefault(n, n));
		return copy;
	}

	@Override
	protected void remap(Map<Node, Node> copies) {
		anchors = remap(anchors, copies);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		LscNode c = (LscNode) super.clone();
		c.anchors = new ArrayList<>(anchors);
		return c;
	}

	/** The local value of a property, null when it is inherited. */
	static Object local(Element e, String name) {
		return e.isPropertyLocal(name) ? e.getPropertyValue(name) : null;
	}

	static List<Object> locals(List<Element> elements, String name) {
		List<Object> values = new ArrayList<>();
		for (Element e : elements)
			values.add(local(e, name));
		return values;
	}

	static void restore(List<Element> elements, String name, List<Object> values) {
		for (int i = 0; i < values.size(); i++)
			elements.get(i).setProperty(name, values.get(i));
	}

	/** Pixel width of text in font f; g may be null. */
	public static int getWidth(String text, Font f, Graphics2D g) {
		FontRenderContext frc = g == null ? new FontRenderContext(null, true, true) : g.getFontRenderContext();
		return (int) Math.ceil(f.getStringBounds(text, frc).getWidth());
	}

	/** c blended toward white by f (0 = c, 1 = white). */
	public static Color lighter(Color c, float f) {
		return new Color(c.getRed() + (int) ((255 - c.getRed()) * f), c.getGreen() + (int) ((255 - c.getGreen()) * f),
				c.getBlue() + (int) ((255 - c.getBlue()) * f));
	}
}
