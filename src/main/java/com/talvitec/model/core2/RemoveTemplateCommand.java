package com.talvitec.model.core2;

/**
 * Removes a template; the element to select afterwards is a neighbouring template, else the
 * document.
 */
public class RemoveTemplateCommand extends RemoveElementCommand {
	private Element neighbour;

	public RemoveTemplateCommand(AbstractTemplate template) {
		super(template);
	}

	@Override
	public void execute() {
		neighbour = node.getPrevious() != null ? node.getPrevious() : node.getNext() != null ? node.getNext() : node.getParent();
		super.execute();
	}

	@Override
	public Element getModifiedElement() {
		return neighbour;
	}
}
