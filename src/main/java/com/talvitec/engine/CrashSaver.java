/*
 * Static-only utility that dumps crash text to a separate log file on each call.
 */
package com.talvitec.engine;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Writes crash reports to ~/.talvitec/crash-&lt;component&gt;-&lt;time&gt;.log; never throws. */
public final class CrashSaver {
	private CrashSaver() {
	}

	public static void SaveCrash(String component, String text) {
		try {
			File dir = new File(System.getProperty("user.home"), ".talvitec");
			// The result of mkdirs is ignored: if the directory is still missing, writeString
			// throws and the catch below absorbs it.
			dir.mkdirs();
			// Millisecond resolution keeps successive crashes in separate files; Files.writeString
			// overwrites a file that has the same name.
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
			Files.writeString(new File(dir, "crash-" + component + "-" + time + ".log").toPath(), text);
		} catch (Exception | Error e) {
			// nothing more can be done
		}
	}
}
