package com.talvitec.engine;

/** An expression or query the engine could not evaluate, with its location; endColumn MAX_VALUE means none. */
public class CannotEvaluateException extends Exception {
	public final String errorPath, errorContext;
	public final int startLine, startColumn, endLine, endColumn;

	public CannotEvaluateException(String message, String path, int startLine, int startColumn, int endLine, int endColumn, String context) {
		super(message);
		this.errorPath = path == null ? "" : path;
		this.errorContext = context == null ? "" : context;
		this.startLine = startLine;
		this.startColumn = startColumn;
		this.endLine = endLine;
		this.endColumn = endColumn;
	}
}
