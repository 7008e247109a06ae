/*
 * Reads one JSON value from a stream into a requested class with the Gson instance that the writer
 * and the model interpreter also use, turning any parse failure into the caller's chosen unchecked
 * exception type.
 */
package com.talvitec.engine.protocol;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Reads one JSON value; malformed input throws the error type (the ParseException itself when it is one). */
public class JsonParser {
	/**
	 * Special floating-point values are allowed when writing, so an infinite delay or NaN is
	 * serialised instead of making toJson throw.
	 */
	static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();
	private final InputStream in;
	private final Class<? extends RuntimeException> errorType;

	public JsonParser(InputStream in, Class<? extends RuntimeException> errorType) {
		this.in = in;
		this.errorType = errorType;
	}

	public <T> T parse(Class<T> type) {
		try {
			T value = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
			// Gson returns null when the input holds no value, e.g. an empty stream, and that is
			// reported as a parse error.
			if (value == null)
				throw new JsonParseException("no JSON value");
			return value;
		} catch (JsonParseException e) {
			ParseException pe = new ParseException(e.getMessage());
			// If errorType is ParseException or a supertype, the ParseException is thrown as is;
			// otherwise errorType is built from its String constructor, and when that fails the
			// ParseException is thrown.
			if (errorType.isInstance(pe))
				throw errorType.cast(pe);
			try {
				throw errorType.getConstructor(String.class).newInstance(pe.getMessage());
			} catch (ReflectiveOperationException r) {
				throw pe;
			}
		}
	}
}
