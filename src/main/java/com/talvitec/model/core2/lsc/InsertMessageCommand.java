package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.AbstractTransaction;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;

/**
 * Draws a message from a source line: it is inserted at once, its loose end follows move until
 * setTarget gives it a target line.
 */
public class InsertMessageCommand extends AbstractTransaction {
	private final AbstractTemplate template;
	private final Message message;
	private final Node after;

	public InsertMessageCommand(InstanceLine source, Message message) {
		super(source.getTemplate().getCommandManager());
		template = source.getTemplate();
		this.message = message;
		after = template.getLast();
		message.setSource(source);
		redo();
	}

	public InstanceLine getSource() {
		return message.getSource();
	}

	public Element getElement() {
		return message;
	}

	/** Moves the loose end to x. */
	public void move(int x) {
		message.setProperty("x", x);
	}

	public void moveY(int y) {
		message.setProperty("y", y);
	}

	public void setTarget(InstanceLine line) {
		message.setTarget(line);
	}

	@Override
	public void undo() {
		message.remove();
	}

	@Override
	public void redo() {
		template.insert(message, after);
	}

	@Override
	public Element getModifiedElement() {
		return message.getParent() != null ? message : template;
	}
}
