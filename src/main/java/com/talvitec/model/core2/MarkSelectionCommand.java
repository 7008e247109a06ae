package com.talvitec.model.core2;

/**
 * Records a text selection of a property, so undo and redo can restore it; the text is unchanged.
 */
public class MarkSelectionCommand extends Command {
	private final Property property;
	private final int begin, end;

	public MarkSelectionCommand(Property property, int begin, int end) {
		this.property = property;
		this.begin = begin;
		this.end = end;
	}

	@Override
	public void execute() {
	}

	@Override
	public void undo() {
	}

	public int getBeginIndex() {
		return begin;
	}

	public int getEndIndex() {
		return end;
	}

	@Override
	public Element getModifiedElement() {
		return property;
	}
}
