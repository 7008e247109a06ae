package com.talvitec.engine.connection;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** Runs an engine executable on this machine. */
public class LocalConnection extends Connection {
	private final File executable;

	public LocalConnection(String name, File executable) {
		super(name);
		this.executable = executable;
	}

	public File getServerBinary() {
		return executable;
	}

	@Override
	public Channel open() throws IOException {
		// Absolute, because the engine runs in the working path, not where the program started.
		return start(List.of(getServerBinary().getAbsolutePath()));
	}
}
