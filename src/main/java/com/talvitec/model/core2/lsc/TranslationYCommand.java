/*
 * Shifts the selected elements vertically by incremental dy, leaving property elements where they
 * are. resizeIfNecessary lengthens the chart when the view reports that elements now reach below
 * it. Local y values are taken on creation and at commit. Undo and redo restore them and, once a
 * resize check has run, also the chart length.
 */
package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.TranslationCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the selected nodes vertically (labels keep their offsets) and lengthens the chart when
 * they go below its end.
 */
public class TranslationYCommand extends TranslationCommand {
	private final List<Object> from = LscNode.locals(elements, "y");
	private List<Object> to;
	private LscTemplate template;
	private ViewWorkAround view;
	private Object fromLength, toLength;

	public TranslationYCommand(CommandManager manager, ArrayList<Element> elements) {
		super(manager, elements);
	}

	public void move(int dy) {
		for (Element e : elements)
			if (!(e instanceof Property))
				e.setProperty("y", e.getY() + dy);
	}

	public void resizeIfNecessary(ViewWorkAround v) {
		// The first call records the template, the view and the local length before any change;
		// later calls keep that starting value as fromLength.
		if (template == null) {
			view = v;
			template = (LscTemplate) elements.get(0).getTemplate();
			fromLength = toLength = LscNode.local(template, "length");
		}
		// E.g. with length 300 and the lowest element moved to y 310, the view returns 330 and the
		// length becomes 330; with the lowest at 280 or above it, the result stays 300 and nothing
		// is set.
		int length = v.getInstanceLength(template.getLength());
		if (length != template.getLength())
			SetLengthCommand.setLength(template, toLength = length, v);
	}

	@Override
	public void commit() {
		to = LscNode.locals(elements, "y");
		super.commit();
	}

	@Override
	public void undo() {
		LscNode.restore(elements, "y", from);
		// Without a resize check, template is null and the length is left alone.
		if (template != null)
			SetLengthCommand.setLength(template, fromLength, view);
	}

	@Override
	public void redo() {
		LscNode.restore(elements, "y", to);
		if (template != null)
			SetLengthCommand.setLength(template, toLength, view);
	}
}
