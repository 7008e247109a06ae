/*
 * Takes one anchor line off a node and, for a condition, also the update attached to it on that
 * line, keeping both so undo can put them back. The constructor changes nothing. removeAnchor does
 * the first removal and records the index and update that undo and redo rely on, so it has to run
 * before them.
 */
package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.AbstractTransaction;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Detaches a node from one of its anchor lines. The update that a condition carries on that line
 * goes with it.
 */
public class RemoveAnchorCommand extends AbstractTransaction {
	private final LscNode node;
	private final InstanceLine line;
	private int index;
	private Update update;
	private Node after;

	public RemoveAnchorCommand(CommandManager manager, Element node, InstanceLine line) {
		super(manager);
		this.node = (LscNode) node;
		this.line = line;
	}

	public void removeAnchor(ViewWorkAround view) {
		// The index is kept so that undo puts the line back at the same place among the anchors.
		index = node.getAnchors().indexOf(line);
		node.removeAnchor(index);
		if (node instanceof Condition c) {
			List<Node> children = new ArrayList<>();
			// The children are copied before the view removes the update, so afterwards the one
			// with a null parent can be found, along with the node before it as its reinsertion
			// point (null when it was first).
			node.getTemplate().getChildren().forEach(children::add);
			view.getAnchoredToConditionUpdate(c, line);
			for (int i = 0; i < children.size(); i++)
				if (children.get(i).getParent() == null) {
					update = (Update) children.get(i);
					after = i == 0 ? null : children.get(i - 1);
				}
		}
	}

	@Override
	public void undo() {
		node.addAnchor(index, line);
		if (update != null)
			((Node) node.getParent()).insert(update, after);
	}

	@Override
	public void redo() {
		node.removeAnchor(index);
		if (update != null)
			update.remove();
	}

	@Override
	public Element getModifiedElement() {
		return node;
	}
}
