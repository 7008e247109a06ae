package com.talvitec.engine.connection;

/** The engine could not be started or reached, or it went away. */
public class ServerUnavailableException extends RuntimeException {
	public ServerUnavailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
