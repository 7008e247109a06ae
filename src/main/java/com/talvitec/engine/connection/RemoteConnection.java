/*
 * Reaches an engine over a TCP socket to a fixed host and port; each open() connects anew and
 * hands out the socket's two streams, with closing the socket as the kill action.
 */
package com.talvitec.engine.connection;

import java.io.IOException;
import java.net.Socket;

/** An engine served over a plain (unencrypted) TCP socket. */
public class RemoteConnection extends Connection {
	private final String host;
	private final int port;

	public RemoteConnection(String name, String host, int port) {
		super(name);
		this.host = host;
		this.port = port;
	}

	public String getServerHost() {
		return host;
	}

	public int getServerPort() {
		return port;
	}

	@Override
	public Channel open() throws IOException {
		// Connects at once, so an unknown host or refused connection surfaces as an IOException
		// from open().
		Socket socket = new Socket(host, port);
		return new Channel(socket.getInputStream(), socket.getOutputStream(), () -> {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		});
	}
}
