/*
 * Sets the template's length property and lets the view rebuild its instance lines; undo restores
 * the value that was local when the command was made. resize asks the view for a length no shorter
 * than the lowest element needs and applies it at once, so it can be called repeatedly while
 * dragging.
 */
package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.AbstractTransaction;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Element;

/**
 * Drags the foot of the instance lines: sets the chart length, never above the lowest element.
 */
public class SetLengthCommand extends AbstractTransaction {
	private final Element element;
	private final ViewWorkAround view;
	private final LscTemplate template;
	private final Object from;
	private Object to;

	public SetLengthCommand(CommandManager manager, Element e, ViewWorkAround v) {
		super(manager);
		element = e;
		view = v;
		template = (LscTemplate) e.getTemplate();
		// from is null when the template had no local length, and undo then passes null back to
		// setProperty.
		from = LscNode.local(template, "length");
	}

	public void resize(int length) {
		to = view.getInstanceLength(length);
		redo();
	}

	/**
	 * Also used by TranslationYCommand: the view's instance lines are repopulated after every
	 * length change.
	 */
	static void setLength(LscTemplate template, Object length, ViewWorkAround view) {
		template.setProperty("length", length);
		view.populateInstance(template);
	}

	@Override
	public void undo() {
		setLength(template, from, view);
	}

	@Override
	public void redo() {
		setLength(template, to, view);
	}

	@Override
	public Element getModifiedElement() {
		return element;
	}
}
