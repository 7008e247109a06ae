package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.AbstractTransaction;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;

/**
 * Inserts an instance line at once (after the given node, first when null); the prechart shown
 * by the view takes the new line in.
 */
public class InsertInstanceCommand extends AbstractTransaction {
	private final AbstractTemplate template;
	private final Node after;
	private final InstanceLine line;
	private final ViewWorkAround view;

	public InsertInstanceCommand(AbstractTemplate template, Node after, InstanceLine line, ViewWorkAround view) {
		super(template.getCommandManager());
		this.template = template;
		this.after = after;
		this.line = line;
		this.view = view;
		redo();
	}

	@Override
	public void undo() {
		view.removeInstanceLine(view.getPrechartIndex(), line);
		line.remove();
	}

	@Override
	public void redo() {
		template.insert(line, after);
		view.addInstanceLine(view.getPrechartIndex(), line);
	}

	@Override
	public Element getModifiedElement() {
		return line.getParent() != null ? line : template;
	}
}
