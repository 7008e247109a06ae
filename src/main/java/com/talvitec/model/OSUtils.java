package com.talvitec.model;

/** Tells which operating system the program runs on. */
public final class OSUtils {
	public enum OS { LINUX, MACOS, WIN, OTHER }

	private OSUtils() {
	}

	public static OS getOS() {
		String name = System.getProperty("os.name", "").toLowerCase();
		return name.startsWith("win") ? OS.WIN : name.startsWith("mac") || name.contains("darwin") ? OS.MACOS
				: name.contains("linux") ? OS.LINUX : OS.OTHER;
	}
}
