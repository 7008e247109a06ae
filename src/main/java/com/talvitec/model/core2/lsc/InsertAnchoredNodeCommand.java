package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.AbstractTransaction;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;

/**
 * Inserts a condition or update anchored on a line at once; commit keeps it, cancel takes it out.
 */
public class InsertAnchoredNodeCommand extends AbstractTransaction {
	private final AbstractTemplate template;
	private final AnchoredNode node;
	private final Node after;

	public InsertAnchoredNodeCommand(InstanceLine anchor, AnchoredNode node) {
		super(anchor.getTemplate().getCommandManager());
		template = anchor.getTemplate();
		this.node = node;
		after = template.getLast();
		node.getAnchors().add(anchor);
		redo();
	}

	@Override
	public void undo() {
		node.remove();
	}

	@Override
	public void redo() {
		template.insert(node, after);
	}

	@Override
	public Element getModifiedElement() {
		return node.getParent() != null ? node : template;
	}
}
