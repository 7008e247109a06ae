package com.talvitec.model.io2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Collects the output in memory and writes the file only on close, so a failed export leaves the file alone. */
public class CachedOutputStream extends ByteArrayOutputStream {
	private final File file;

	public CachedOutputStream(File file) {
		this.file = file;
	}

	@Override
	public void close() throws IOException {
		Files.write(file.toPath(), toByteArray());
	}
}
