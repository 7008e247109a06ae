package com.talvitec.engine.connection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Runs a command line, e.g. over ssh, that speaks the protocol on its stdio. */
public class CommandConnection extends Connection {
	private final String command;

	public CommandConnection(String name, String command) {
		super(name);
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	@Override
	public Channel open() throws IOException {
		return start(split(command));
	}

	/** Splits at blanks outside double quotes; the quotes are dropped. */
	static List<String> split(String line) {
		List<String> words = new ArrayList<>();
		StringBuilder word = null;
		boolean quoted = false;
		for (char c : line.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				if (word == null)
					word = new StringBuilder();
			} else if (Character.isWhitespace(c) && !quoted) {
				if (word != null)
					words.add(word.toString());
				word = null;
			} else {
				if (word == null)
					word = new StringBuilder();
				word.append(c);
			}
		}
		if (word != null)
			words.add(word.toString());
		return words;
	}
}
