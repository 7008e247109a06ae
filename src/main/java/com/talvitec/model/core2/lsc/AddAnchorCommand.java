package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.AbstractTransaction;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Element;

/**
 * Adds an instance line to a node's anchors. While dragging, addAnchor(null, x) shows a loose
 * anchor at x; addAnchor(line, _) attaches the line in its place.
 */
public class AddAnchorCommand extends AbstractTransaction {
	private final LscNode node;
	private final Object x;
	private InstanceLine line;
	private boolean loose;

	public AddAnchorCommand(CommandManager manager, Element node) {
		super(manager);
		this.node = (LscNode) node;
		x = LscNode.local(node, "x");
	}

	public void addAnchor(InstanceLine line, int x) {
		if (line == null) {
			node.setProperty("x", x);
			if (!loose)
				node.addAnchor(node.getAnchors().size(), null);
			loose = true;
			return;
		}
		undo();
		this.line = line;
		redo();
	}

	@Override
	public void undo() {
		if (loose || line != null)
			node.removeAnchor(node.getAnchors().size() - 1);
		loose = false;
		node.setProperty("x", x);
	}

	@Override
	public void redo() {
		node.addAnchor(node.getAnchors().size(), line);
	}

	@Override
	public Element getModifiedElement() {
		return node;
	}
}
