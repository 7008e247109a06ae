package com.talvitec.model.core2;

/**
 * Moves a template of the document after the given node (first when null).
 */
public class MoveTemplateCommand extends Command {
	private final Node after;
	private final AbstractTemplate template;
	private Node oldAfter;

	public MoveTemplateCommand(Document document, Node after, AbstractTemplate template) {
		this.after = after;
		this.template = template;
	}

	@Override
	public void execute() {
		oldAfter = template.getPrevious();
		if (after != template)
			template.move(after);
	}

	@Override
	public void undo() {
		template.move(oldAfter);
	}

	@Override
	public Element getModifiedElement() {
		return template;
	}
}
