package com.talvitec.engine.connection;

import com.talvitec.engine.BinaryResolution;

import java.io.File;

/** The engine shipped with the program, or the one given with --enginePath. */
public class BundledConnection extends LocalConnection {
	private static File bundledEngine;
	private final BinaryResolution resolution;

	public BundledConnection(BinaryResolution resolution) {
		super("Bundled", null);
		this.resolution = resolution;
	}

	public static void setBundledEngine(File engine) {
		bundledEngine = engine;
	}

	@Override
	public File getServerBinary() {
		return bundledEngine != null ? bundledEngine : resolution.getServerBinary();
	}
}
