package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.AbstractTransaction;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Element;

/**
 * Drags the anchor of a node nearest to the start of the drag onto another line: while
 * dragging the anchor is loose at x. A condition's update on the old line follows it.
 */
public class ChangeAnchorCommand extends AbstractTransaction {
	private final LscNode node;
	private final Object x;
	private int index = -1;
	private InstanceLine from, to;
	private Update update;

	public ChangeAnchorCommand(CommandManager manager, Element node) {
		super(manager);
		this.node = (LscNode) node;
		x = LscNode.local(node, "x");
	}

	public void changeAnchor(int x) {
		if (index < 0) {
			index = node.nearestAnchor(x);
			from = node.setAnchor(index, null);
		}
		node.setProperty("x", x);
	}

	public void setFinalAnchor(InstanceLine line, ViewWorkAround view) {
		to = line;
		node.setProperty("x", x);
		node.setAnchor(index, line);
		if (node instanceof Condition c && (update = view.getUpdateOf(c)) != null && update.getAnchor() == from)
			view.setAnchorToUpdate(line, c);
		else
			update = null;
	}

	@Override
	public void undo() {
		node.setProperty("x", x);
		if (index >= 0)
			node.setAnchor(index, from);
		if (update != null)
			update.setAnchor(from);
	}

	@Override
	public void redo() {
		node.setAnchor(index, to);
		if (update != null)
			update.setAnchor(to);
	}

	@Override
	public Element getModifiedElement() {
		return node;
	}
}
