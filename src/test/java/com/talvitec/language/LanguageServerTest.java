/*
 * Points the language server's binary resolution at a launcher file named by a system property, or
 * target/bin/langserver by default. The test then checks that a disabled server, and one whose
 * launcher cannot be started, both give no instance.
 */
package com.talvitec.language;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.engine.BinaryResolution;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs the language server launcher named by the system property talvitec.langserver. */
class LanguageServerTest {
	@BeforeAll
	static void launcher() {
		// Made absolute so getParentFile is defined even for a bare relative name.
		useLauncher(new File(System.getProperty("talvitec.langserver", "target/bin/langserver")).getAbsoluteFile());
	}

	private static void useLauncher(File launcher) {
		LanguageServer.setBinaryResolutionStrategy(new BinaryResolution(launcher.getParentFile()) {
			@Override
			public File getLanguageServerBinary() {
				return launcher;
			}
		});
	}

	@Test
	void disabledOrUnstartableGivesNoServer() {
		LanguageServer.disable();
		assertTrue(LanguageServer.initializedInstance().isEmpty());
		// No child process has been started while the server is disabled.
		assertEquals(0, ProcessHandle.current().children().count());
		LanguageServer.disabled = false;
		useLauncher(new File("no-such-langserver"));
		assertTrue(LanguageServer.initializedInstance().isEmpty());
		// A launcher that fails to start disables the server by itself.
		assertTrue(LanguageServer.disabled);
		LanguageServer.disabled = false;
		// The flag and the configured launcher are restored for any later test.
		launcher();
	}
}
