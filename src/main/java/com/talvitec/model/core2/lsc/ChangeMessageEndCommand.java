/*
 * Saves the dragged end's line and the message's local x at construction. changeEnd detaches that
 * end and moves x, setFinalEnd attaches the chosen line through redo, and undo restores both.
 */
package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.AbstractTransaction;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Element;

/**
 * Drags the source (fromStart) or target end of a message onto another line; while dragging the
 * end is loose at the message's x.
 */
public class ChangeMessageEndCommand extends AbstractTransaction {
	private final Message message;
	private final boolean fromStart;
	private final InstanceLine from;
	private final Object x;
	private InstanceLine to;

	public ChangeMessageEndCommand(CommandManager manager, Element message, boolean fromStart) {
		super(manager);
		this.message = (Message) message;
		this.fromStart = fromStart;
		from = fromStart ? this.message.getSource() : this.message.getTarget();
		// Local value only, so undo and redo put back exactly what was set on the message itself.
		x = LscNode.local(message, "x");
	}

	public void changeEnd(int x) {
		setEnd(null);
		message.setProperty("x", x);
	}

	public void setFinalEnd(InstanceLine line) {
		to = line;
		// redo also resets x to its saved value, so the message leaves the drag position once the
		// end is attached.
		redo();
	}

	private void setEnd(InstanceLine line) {
		if (fromStart)
			message.setSource(line);
		else
			message.setTarget(line);
	}

	@Override
	public void undo() {
		message.setProperty("x", x);
		setEnd(from);
	}

	@Override
	public void redo() {
		message.setProperty("x", x);
		setEnd(to);
	}

	@Override
	public Element getModifiedElement() {
		return message;
	}
}
