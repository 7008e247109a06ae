package com.talvitec.model.io2;

import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryList;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a query file (.q): a "//" header line with the program version, then each query as its
 * comment in a block comment on lines of its own, the formula and a blank line.
 */
public class QueryListStreamWriter {
	private final OutputStream out;

	public QueryListStreamWriter(OutputStream out) {
		this.out = out;
	}

	public void write(QueryList queries, String version) throws IOException {
		StringBuilder b = new StringBuilder("//This file was generated from ").append(version).append("\n\n");
		for (Query q : queries.getChildrenAs(Query.class))
			b.append("/*\n").append(q.getComment()).append("\n*/\n").append(q.getFormula().strip()).append("\n\n");
		out.write(b.toString().getBytes(StandardCharsets.UTF_8));
	}
}
