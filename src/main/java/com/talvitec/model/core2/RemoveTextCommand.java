package com.talvitec.model.core2;

/**
 * Removes a range of text from a string property.
 */
public class RemoveTextCommand extends Command {
	private final Property property;
	private final int offset, length;
	private String removed;

	/** merged tells that the edit continues the previous one of the same editor. */
	public RemoveTextCommand(Property property, int offset, int length, boolean merged) {
		this.property = property;
		this.offset = offset;
		this.length = length;
	}

	@Override
	public void execute() {
		String value = (String) property.getValue();
		removed = value.substring(offset, offset + length);
		property.setValue(value.substring(0, offset) + value.substring(offset + length));
	}

	@Override
	public void undo() {
		String value = (String) property.getValue();
		property.setValue(value.substring(0, offset) + removed + value.substring(offset));
	}

	public int getBeginIndex() {
		return offset;
	}

	@Override
	public Element getModifiedElement() {
		return property;
	}
}
