package com.talvitec.engine.protocol;

/** Text that could not be parsed: an engine message, a trace file or an expression. */
public class ParseException extends RuntimeException {
	public ParseException(String message) {
		super(message);
	}
}
