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
	private final List<Object> from = LscNode.locals(elements, "f");
	private List<Object> to;

	public TranslationMessageLabelCommand(CommandManager manager, ArrayList<Element> elements) {
		super(manager, elements);
	}

	public void updateF() {
		for (Element e : elements) {
			Message m = (Message) e.getParent();
			int x1 = m.getSource() == null ? m.getX() : m.getSource().getX();
			int x2 = m.getTarget() == null ? m.getX() : m.getTarget().getX();
			e.setProperty("f", (float) (e.getX() - x1) / (x2 - x1));
		}
		to = LscNode.locals(elements, "f");
	}

	@Override
	public void undo() {
		super.undo();
		LscNode.restore(elements, "f", from);
	}

	@Override
	public void redo() {
		super.redo();
		LscNode.restore(elements, "f", to);
	}
}
