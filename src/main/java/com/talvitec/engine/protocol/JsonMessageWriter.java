/*
 * Sends protocol messages as one compact JSON line each, using the shared Gson instance; text may
 * stay in the UTF-8 writer until flush() is called.
 */
package com.talvitec.engine.protocol;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/** Writes each object as one line of JSON (UTF-8). */
public class JsonMessageWriter {
	private final Writer out;

	public JsonMessageWriter(OutputStream out) {
		this.out = new OutputStreamWriter(out, StandardCharsets.UTF_8);
	}

	public void write(Object message) {
		try {
			// The shared Gson has no pretty printing, so each value is written on one line and the
			// newline ends exactly one message.
			out.write(JsonParser.GSON.toJson(message) + "\n");
		} catch (IOException e) {
			// I/O failures are rethrown unchecked, so callers need no throws clause.
			throw new UncheckedIOException(e);
		}
	}

	public void flush() {
		try {
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
