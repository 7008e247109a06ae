package com.talvitec.engine;

/** A malformed engine message or trace file. */
public class ProtocolException extends Exception {
	public ProtocolException(String message) {
		super(message);
	}
}
