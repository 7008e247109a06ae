package com.talvitec.engine;

import com.talvitec.engine.protocol.ParseException;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicTrace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Reads the .xtr symbolic trace text defined in SymbolicTrace. */
public class Parser {
	private final InputStream in;

	public Parser(InputStream in) {
		this.in = in;
	}

	/** Binds the trace to the system; bad text throws ParseException. */
	public SymbolicTrace parseXTRTrace(TalvitecSystem system) {
		try {
			return SymbolicTrace.read(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)), system);
		} catch (IOException e) {
			throw new ParseException(e.getMessage());
		}
	}
}
