package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.TranslationCommand;

import java.util.ArrayList;

/**
 * Moves the selected nodes vertically (labels keep their offsets) and lengthens the chart when
 * they go below its end.
 */
public class TranslationYCommand extends TranslationCommand {
	private LscTemplate template;
	private ViewWorkAround view;
	private Object from, to;

	public TranslationYCommand(CommandManager manager, ArrayList<Element> elements) {
		super(manager, elements);
	}

	public void move(int dy) {
		for (Element e : elements)
			if (!(e instanceof Property))
				e.setProperty("y", e.getY() + dy);
	}

	public void resizeIfNecessary(ViewWorkAround v) {
		if (template == null) {
			view = v;
			template = (LscTemplate) elements.get(0).getTemplate();
			from = to = template.getLocalProperty("length") == null ? null : template.getPropertyValue("length");
		}
		int length = v.getInstanceLength(template.getLength());
		if (length != template.getLength())
			SetLengthCommand.setLength(template, to = length, v);
	}

	@Override
	public void undo() {
		super.undo();
		if (template != null)
			SetLengthCommand.setLength(template, from, view);
	}

	@Override
	public void redo() {
		super.redo();
		if (template != null)
			SetLengthCommand.setLength(template, to, view);
	}
}
