package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.TranslationCommand;

import java.util.ArrayList;

/**
 * Moves the selection horizontally only.
 */
public class TranslationXCommand extends TranslationCommand {
	public TranslationXCommand(CommandManager manager, ArrayList<Element> elements) {
		super(manager, elements);
	}

	public void move(int dx) {
		for (Element e : elements)
			e.setProperty("x", e.getX() + dx);
	}
}
