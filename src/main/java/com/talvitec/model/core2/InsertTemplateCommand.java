package com.talvitec.model.core2;

/**
 * Inserts a template into the document after the given node (first when null).
 */
public class InsertTemplateCommand extends Command {
	private final Document document;
	private final Node after;
	private final Node template;

	public InsertTemplateCommand(Document document, Node after, Node template) {
		this.document = document;
		this.after = after;
		this.template = template;
	}

	@Override
	public void execute() {
		document.insert(template, after);
	}

	@Override
	public void undo() {
		template.remove();
	}

	@Override
	public Element getModifiedElement() {
		return template;
	}
}
