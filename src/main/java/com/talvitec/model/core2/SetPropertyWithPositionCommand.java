/*
 * Extends SetPropertyCommand with the label's local x and y, saved before the change and put back
 * on undo.
 */
package com.talvitec.model.core2;

/**
 * Sets a label of an element and places it at x, y; a null value removes the label.
 */
public class SetPropertyWithPositionCommand extends SetPropertyCommand {
	private final int x, y;
	private Object oldX, oldY;

	public SetPropertyWithPositionCommand(Element element, String name, String value, int x, int y) {
		super(element, name, value);
		this.x = x;
		this.y = y;
	}

	@Override
	public void execute() {
		Property label = element.getLocalProperty(name);
		// The old coordinates are read before super.execute, which may replace or remove the
		// label.
		oldX = label == null ? null : local(label, "x");
		oldY = label == null ? null : local(label, "y");
		super.execute();
		// The label is looked up again because the set may have created it; a null value leaves no
		// label to place.
		if ((label = element.getLocalProperty(name)) != null) {
			label.setProperty("x", x);
			label.setProperty("y", y);
		}
	}

	private static Object local(Element e, String name) {
		Property p = e.getLocalProperty(name);
		return p == null ? null : p.getValue();
	}

	@Override
	public void undo() {
		// Positions are reset on the current label first, and then super.undo restores the old
		// property.
		Property label = element.getLocalProperty(name);
		if (label != null) {
			label.setProperty("x", oldX);
			label.setProperty("y", oldY);
		}
		super.undo();
	}
}
