package com.talvitec.model.io2;

/** The built-in model DTD could not be loaded or parsed. */
public class DTDException extends Exception {
	public DTDException(String message, Throwable cause) {
		super(message, cause);
	}
}
