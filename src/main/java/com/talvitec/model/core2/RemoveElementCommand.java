/*
 * Undoable removal that remembers the parent and previous sibling at execution time.
 */
package com.talvitec.model.core2;

/**
 * Removes a node from its parent.
 */
public class RemoveElementCommand extends Command {
	protected final Node node;
	private Node parent, after;

	public RemoveElementCommand(Node node) {
		this.node = node;
	}

	@Override
	public void execute() {
		parent = (Node) node.getParent();
		// The previous sibling is where undo reinserts the node; null puts it back at the front.
		after = node.getPrevious();
		node.remove();
	}

	@Override
	public void undo() {
		parent.insert(node, after);
	}

	@Override
	public Element getModifiedElement() {
		return parent;
	}
}
