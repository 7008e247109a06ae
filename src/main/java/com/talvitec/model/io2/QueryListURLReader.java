package com.talvitec.model.io2;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads a query file (.q): "//" lines outside queries are skipped, a block comment gives the
 * next query's comment, and the lines up to a blank line, a comment or the end give its formula.
 */
public class QueryListURLReader {
	private final URL url;

	public QueryListURLReader(URL url) {
		this.url = url;
	}

	public QueryList read(Document doc) throws IOException {
		String text;
		try (InputStream in = url.openStream()) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n");
		}
		QueryList list = new QueryList();
		String comment = null;
		StringBuilder formula = new StringBuilder();
		String[] lines = text.split("\n", -1);
		for (int i = 0; i <= lines.length; i++) {
			String line = i < lines.length ? lines[i] : "";
			boolean starts = line.strip().startsWith("/*");
			if ((line.isBlank() || starts) && (comment != null || !formula.isEmpty()) && (!starts || !formula.isEmpty())) {
				list.insert(new Query(formula.toString().strip(), comment == null ? "" : comment), list.size());
				comment = null;
				formula.setLength(0);
			}
			if (starts) {
				StringBuilder c = new StringBuilder(line.strip().substring(2));
				while (c.indexOf("*/") < 0) {
					if (++i >= lines.length)
						throw new IOException("Unterminated comment in " + url);
					c.append('\n').append(lines[i]);
				}
				comment = c.substring(0, c.indexOf("*/")).strip();
			} else if (!line.isBlank() && !(formula.isEmpty() && line.strip().startsWith("//")))
				formula.append(line).append('\n');
		}
		return list;
	}
}
