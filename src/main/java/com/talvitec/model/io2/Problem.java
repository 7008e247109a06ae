/*
 * Records one problem: a type word such as warning or error, the XPath of the element, a message,
 * and a start and end position. All fields are final. The short constructor sets every position to
 * 0. toString adds line and column after the path only when firstLine is positive, e.g. "warning:
 * /nta:12:5: Bad number: x".
 */
package com.talvitec.model.io2;

/** A compile or parse problem, located by the XPath of an element and, where known, by 1-based line and column (0 = unknown). */
public class Problem {
	private final String type, xpath, message;
	private final int firstLine, firstColumn, lastLine, lastColumn;

	public Problem(String type, String xpath, String message) {
		this(type, xpath, 0, 0, 0, 0, message);
	}

	public Problem(String type, String xpath, int firstLine, int firstColumn, int lastLine, int lastColumn, String message) {
		this.type = type;
		this.xpath = xpath;
		this.firstLine = firstLine;
		this.firstColumn = firstColumn;
		this.lastLine = lastLine;
		this.lastColumn = lastColumn;
		this.message = message;
	}

	public String getType() {
		return type;
	}

	public String getXPath() {
		return xpath;
	}

	public int getFirstLine() {
		return firstLine;
	}

	public int getFirstColumn() {
		return firstColumn;
	}

	public int getLastLine() {
		return lastLine;
	}

	public int getLastColumn() {
		return lastColumn;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		// With firstLine 0 the result is just type, path and message, e.g. "error: /nta/template:
		// text".
		return type + ": " + xpath + (firstLine > 0 ? ":" + firstLine + ":" + firstColumn : "") + ": " + message;
	}
}
