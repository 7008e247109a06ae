/*
 * Shifts the selected elements along x. Each move adds dx to the current x, so offsets are
 * incremental rather than measured from the drag start. Local x values are captured on creation
 * and again at commit, and undo and redo write those lists back.
 */
package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.TranslationCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the selection horizontally only.
 */
public class TranslationXCommand extends TranslationCommand {
	private final List<Object> from = LscNode.locals(elements, "x");
	private List<Object> to;

	public TranslationXCommand(CommandManager manager, ArrayList<Element> elements) {
		super(manager, elements);
	}

	public void move(int dx) {
		for (Element e : elements)
			e.setProperty("x", e.getX() + dx);
	}

	@Override
	public void commit() {
		// Captured after the last move, so redo returns to the final positions.
		to = LscNode.locals(elements, "x");
		super.commit();
	}

	@Override
	public void undo() {
		LscNode.restore(elements, "x", from);
	}

	@Override
	public void redo() {
		LscNode.restore(elements, "x", to);
	}
}
