package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.TranslationCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a message label. Its "f" is where the label stands between the message's ends (0 at
 * the source, 1 at the target); updateF sets it after the move.
 */
public class TranslationMessageLabelCommand extends TranslationCommand {
	private final List<Object> from = new ArrayList<>(), to = new ArrayList<>();

	public TranslationMessageLabelCommand(CommandManager manager, ArrayList<Element> elements) {
		super(manager, elements);
		for (Element e : this.elements)
			from.add(e.isPropertyLocal("f") ? e.getPropertyValue("f") : null);
	}

	public void updateF() {
		for (Element e : elements) {
			Message m = (Message) e.getParent();
			int x1 = m.getSource() == null ? m.getX() : m.getSource().getX();
			int x2 = m.getTarget() == null ? m.getX() : m.getTarget().getX();
			to.add((float) (e.getX() - x1) / (x2 - x1));
		}
		setF(to);
	}

	private void setF(List<Object> values) {
		for (int i = 0; i < values.size(); i++)
			elements.get(i).setProperty("f", values.get(i));
	}

	@Override
	public void undo() {
		super.undo();
		setF(from);
	}

	@Override
	public void redo() {
		super.redo();
		setF(to);
	}
}
