package unnamed;

/**
 * The selected text of the text editor with its 1-based start and end line and column.
 */
public final class SelectionInfo {
	final String text;
	final int startLine, startColumn, endLine, endColumn;

	SelectionInfo(String text, int startLine, int startColumn, int endLine, int endColumn) {
		this.text = text;
		this.startLine = startLine;
		this.startColumn = startColumn;
		this.endLine = endLine;
		this.endColumn = endColumn;
	}
}
