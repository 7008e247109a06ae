package com.talvitec.engine.protocol;

/** The engine reports no valid licence. */
public class LicenseMissingException extends RuntimeException {
	public LicenseMissingException(String message) {
		super(message);
	}
}
