package com.talvitec.language;

/** A completion candidate: a qualified name such as Proc.var and what it names. */
public class Suggestion {
	public enum Type {
		VARIABLE, FUNCTION, TYPE, CHANNEL, PROCESS, OTHER
	}

	public final String content;
	public final Type type;

	public Suggestion(String content, Type type) {
		this.content = content;
		this.type = type;
	}

	@Override
	public String toString() {
		return content;
	}
}
