package com.talvitec.model.core2;

/**
 * Inserts text into a string property at an offset.
 */
public class InsertTextCommand extends Command {
	private final Property property;
	private final String text;
	private final int offset;

	/** merged tells that the edit continues the previous one of the same editor. */
	public InsertTextCommand(Property property, String text, int offset, boolean merged) {
		this.property = property;
		this.text = text;
		this.offset = offset;
	}

	@Override
	public void execute() {
		String value = (String) property.getValue();
		property.setValue(value.substring(0, offset) + text + value.substring(offset));
	}

	@Override
	public void undo() {
		String value = (String) property.getValue();
		property.setValue(value.substring(0, offset) + value.substring(offset + text.length()));
	}

	public int getBeginIndex() {
		return offset;
	}

	@Override
	public Element getModifiedElement() {
		return property;
	}
}
