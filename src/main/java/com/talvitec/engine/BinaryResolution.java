/*
 * Builds the paths of the two bundled executables from one install directory and does not check
 * that either file exists.
 */
package com.talvitec.engine;

import com.talvitec.model.OSUtils;

import java.io.File;

/** Finds the bundled programs under the install directory: &lt;install&gt;/bin/server and &lt;install&gt;/bin/langserver. */
public class BinaryResolution {
	private final File installDir;

	public BinaryResolution(File installDir) {
		this.installDir = installDir;
	}

	public File getInstallDirectory() {
		return installDir;
	}

	public File getServerBinary() {
		return resolve("server");
	}

	public File getLanguageServerBinary() {
		return resolve("langserver");
	}

	private File resolve(String name) {
		// On Windows resolve("server") gives <install>/bin/server.exe; elsewhere it gives
		// <install>/bin/server.
		return new File(new File(installDir, "bin"), OSUtils.getOS() == OSUtils.OS.WIN ? name + ".exe" : name);
	}
}
