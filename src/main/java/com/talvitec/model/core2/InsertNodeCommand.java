package com.talvitec.model.core2;

/**
 * Inserts a node at once; move places it while the mouse is dragged.
 */
public class InsertNodeCommand extends AbstractTransaction {
	private final Node parent, after, child;

	public InsertNodeCommand(CommandManager manager, Node parent, Node after, Node child) {
		super(manager);
		this.parent = parent;
		this.after = after;
		this.child = child;
		parent.insert(child, after);
	}

	@Override
	public void move(int x, int y) {
		child.setProperty("x", x);
		child.setProperty("y", y);
	}

	@Override
	public void undo() {
		child.remove();
	}

	@Override
	public void redo() {
		parent.insert(child, after);
	}

	@Override
	public Element getModifiedElement() {
		// After an undo the node is out of the tree; its parent is what changed.
		return child.getParent() != null ? child : parent;
	}
}
