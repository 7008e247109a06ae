package com.talvitec.engine.connection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ProcessBuilder.Redirect;
import java.util.List;

/** A named way to reach an engine; open() gives the channel the line protocol runs over. */
public abstract class Connection implements Cloneable {
	/** The protocol streams and how to end them at once. */
	public record Channel(InputStream in, OutputStream out, Runnable kill) {
	}

	private static File workingPath = new File(System.getProperty("user.dir"));
	private final String name;

	protected Connection(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The working directory of spawned engines. */
	public static void setWorkingPath(File path) {
		workingPath = path;
	}

	public static File getWorkingPath() {
		return workingPath;
	}

	public abstract Channel open() throws IOException;

	/** Starts a program that speaks the protocol on its stdin/stdout; its stderr goes to ours. */
	static Channel start(List<String> command) throws IOException {
		Process p = new ProcessBuilder(command).directory(workingPath).redirectError(Redirect.INHERIT).start();
		return new Channel(p.getInputStream(), p.getOutputStream(), p::destroyForcibly);
	}

	@Override
	public Connection clone() {
		try {
			return (Connection) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
