/*
 * Converts a document to and from the textual model form. Writing builds the whole text in a
 * StringBuilder, naming locations per template, and then writes it as UTF-8. Reading holds the
 * full text in s and parses it with a cursor, pos, that ident, accept and expect advance past
 * whitespace and comments. scan finds the next top-level stop character or keyword, jumping over
 * comments, strings and bracketed text, and cuts out the free-form declaration and parameter
 * texts. Each reading instance parses one text.
 */
package com.talvitec.model.io2;

import com.talvitec.model.core2.AbstractLocation;
import com.talvitec.model.core2.BranchPoint;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Template;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The textual model form (.xta, .ta): the global declarations, a "process" block per template
 * (parameters, local declarations, then the state, commit, urgent, branchpoint, init and trans
 * sections) and the system declarations. Positions, nails, comments, queries and LSC templates
 * are not part of it; read locations are laid out in rows. Unnamed locations are named _idN.
 */
final class XTAFormat {
	/** Edge label keywords and their properties. */
	private static final String[] LABELS = { "select", "select", "guard", "guard", "sync", "synchronisation", "assign", "assignment",
			"probability", "probability" };
	/**
	 * The complete input text; pos is the shared parse cursor into it.
	 */
	private final String s;
	private int pos;

	private XTAFormat(String s) {
		this.s = s;
	}

	static boolean isTextual(String name) {
		// Lowercased first, so ".TA" also counts as textual.
		String n = name.toLowerCase();
		return n.endsWith(".xta") || n.endsWith(".ta");
	}

	static void write(Document d, OutputStream stream) throws IOException {
		StringBuilder b = new StringBuilder(text(d, "declaration")).append("\n\n");
		for (Template t : d.getChildrenAs(Template.class)) {
			// Names are per template. A named location keeps its name; a branch point or unnamed
			// location gets "_id" plus the number of children named so far, e.g. an unnamed third
			// child becomes "_id2".
			Map<AbstractLocation, String> names = new HashMap<>();
			for (AbstractLocation l : t.getChildrenAs(AbstractLocation.class))
				names.put(l, l instanceof Location && !text(l, "name").isEmpty() ? text(l, "name") : "_id" + names.size());
			List<String> states = new ArrayList<>(), commit = new ArrayList<>(), urgent = new ArrayList<>(), init = new ArrayList<>(),
					branch = new ArrayList<>(), trans = new ArrayList<>();
			for (Location l : t.getChildrenAs(Location.class)) {
				String invariant = text(l, "invariant");
				// An invariant is appended in braces, e.g. "L1 {x<=5}".
				states.add(names.get(l) + (invariant.isEmpty() ? "" : " {" + invariant + "}"));
				if (l.hasFlag("committed"))
					commit.add(names.get(l));
				if (l.hasFlag("urgent"))
					urgent.add(names.get(l));
				if (l.hasFlag("init"))
					init.add(names.get(l));
			}
			t.getChildrenAs(BranchPoint.class).forEach(p -> branch.add(names.get(p)));
			for (Edge e : t.getChildrenAs(Edge.class)) {
				// Each non-empty label is written as "keyword text;", e.g. "A -> B { guard x>1;
				// sync a!; }". In LABELS, even indexes hold keywords and odd indexes hold property
				// names.
				StringBuilder edge = new StringBuilder(names.get(e.getSource()) + " -> " + names.get(e.getTarget()) + " {");
				for (int i = 0; i < LABELS.length; i += 2)
					if (!text(e, LABELS[i + 1]).isEmpty())
						edge.append(' ').append(LABELS[i]).append(' ').append(text(e, LABELS[i + 1])).append(';');
				trans.add(edge.append(" }").toString());
			}
			// The state section is always written, even for a template without locations ("state\n
			// ;").
			b.append("process ").append(text(t, "name")).append('(').append(text(t, "parameter")).append(") {\n")
					.append(text(t, "declaration")).append("\nstate\n    ").append(String.join(",\n    ", states)).append(";\n");
			// The other sections are written only when they have entries.
			section(b, "commit ", commit, ", ");
			section(b, "urgent ", urgent, ", ");
			section(b, "branchpoint ", branch, ", ");
			section(b, "init ", init, ", ");
			section(b, "trans\n    ", trans, ",\n    ");
			b.append("}\n\n");
		}
		stream.write(b.append(text(d, "system")).append('\n').toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void section(StringBuilder b, String keyword, List<String> items, String separator) {
		if (!items.isEmpty())
			b.append(keyword).append(String.join(separator, items)).append(";\n");
	}

	private static String text(Element e, String name) {
		return e.getPropertyValue(name) instanceof String v ? v : "";
	}

	static Document read(DocumentPrototype prototype, InputStream stream) throws IOException {
		return new XTAFormat(new String(stream.readAllBytes(), StandardCharsets.UTF_8)).read(prototype);
	}

	private Document read(DocumentPrototype prototype) throws IOException {
		Document d = new Document(prototype);
		// The first top-level "process" word ends the global declarations. When there is none,
		// scan returns -1, no template is read, and the whole text becomes the system
		// declarations.
		int p = scan(0, "", "process"), end = 0;
		if (p > 0)
			d.setProperty("declaration", s.substring(0, p).strip());
		for (; p >= 0; p = scan(end, "", "process")) {
			// Moves the cursor past the seven letters of "process".
			pos = p + 7;
			Template t = d.createTemplate();
			// Each template is appended after the last child, keeping file order.
			d.insert(t, d.getLast());
			t.setProperty("name", ident());
			expect("(");
			// scan skips nested brackets, so the parameters run up to the list's own ")".
			t.setProperty("parameter", s.substring(pos, pos = scan(pos, ")", null)).strip());
			expect(")");
			expect("{");
			// close is the process's closing brace. Local declarations end at the first top-level
			// "state" word or at that brace.
			int close = scan(pos, "}", null), state = scan(pos, "}", "state");
			t.setProperty("declaration", s.substring(pos, pos = state).strip());
			Map<String, AbstractLocation> locations = new HashMap<>();
			while (!accept("}"))
				section(t, ident(), locations);
			// The next search and the final system text start after this process's closing brace.
			end = close + 1;
		}
		d.setProperty("system", s.substring(end).strip());
		return d;
	}

	private void section(Template t, String keyword, Map<String, AbstractLocation> locations) throws IOException {
		if (keyword.equals("trans")) {
			do {
				Edge e = t.createEdge();
				e.setSource(location(locations));
				expect("->");
				e.setTarget(location(locations));
				expect("{");
				int close = scan(pos, "}", null);
				for (String label : s.substring(pos, close).split(";")) {
					String[] parts = label.strip().split("\\s+", 2);
					// indexOf finds the first match, so property names that differ from their
					// keyword land on odd indexes and are rejected, e.g. "assignment x=1" gives
					// index 7. The empty piece after the last ";" is ignored.
					int i = List.of(LABELS).indexOf(parts[0]);
					if (i % 2 == 1 || i < 0 && !parts[0].isEmpty())
						throw error("unknown label " + parts[0]);
					if (i >= 0)
						e.setProperty(LABELS[i + 1], parts.length > 1 ? parts[1] : "");
				}
				pos = close + 1;
				t.insert(e, t.getLast());
			} while (accept(","));
		} else if (accept(";")) {
			// An empty section such as "state ;" is allowed: the ";" is put back so the expect at
			// the end consumes it.
			pos--;
		} else {
			do {
				if (keyword.equals("state") || keyword.equals("branchpoint")) {
					AbstractLocation l = keyword.equals("state") ? t.createLocation() : t.createBranchPoint();
					String name = ident();
					// Branch point names live only in the lookup map.
					if (l instanceof Location)
						l.setProperty("name", name);
					// Read locations are laid out on a five-column grid 150 apart, by count, e.g.
					// the seventh (size 6) goes to x 150, y 150.
					l.setProperty("x", 150 * (locations.size() % 5));
					l.setProperty("y", 150 * (locations.size() / 5));
					// A repeated name replaces the map entry; both nodes stay in the template.
					locations.put(name, l);
					t.insert(l, t.getLast());
					if (accept("{")) {
						l.setProperty("invariant", s.substring(pos, pos = scan(pos, "}", null)).strip());
						expect("}");
					}
				} else if (List.of("commit", "urgent", "init").contains(keyword))
					location(locations).setProperty(keyword.equals("commit") ? "committed" : keyword, true);
				else
					throw error("unknown section " + keyword);
			} while (accept(","));
		}
		expect(";");
	}

	private AbstractLocation location(Map<String, AbstractLocation> locations) throws IOException {
		String name = ident();
		// Only names from earlier state or branchpoint sections of the same process resolve.
		if (!locations.containsKey(name))
			throw error("unknown location " + name);
		return locations.get(name);
	}

	private String ident() throws IOException {
		skipSpace();
		int start = pos;
		while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_'))
			pos++;
		if (start == pos)
			throw error("a name expected");
		return s.substring(start, pos);
	}

	private boolean accept(String token) {
		skipSpace();
		if (!s.startsWith(token, pos))
			return false;
		pos += token.length();
		return true;
	}

	private void expect(String token) throws IOException {
		if (!accept(token))
			throw error("'" + token + "' expected");
	}

	private IOException error(String message) {
		return new IOException("line " + (s.substring(0, Math.min(pos, s.length())).split("\n", -1).length) + ": " + message);
	}

	private void skipSpace() {
		while (pos < s.length() && (Character.isWhitespace(s.charAt(pos)) || s.startsWith("//", pos) || s.startsWith("/*", pos)))
			pos = skipComment(pos);
	}

	/** The index after the comment or string at i, else i + 1. */
	private int skipComment(int i) {
		int e = s.startsWith("//", i) ? s.indexOf('\n', i) : s.startsWith("/*", i) ? s.indexOf("*/", i) + 1 : s.charAt(i) == '"' ? s.indexOf('"', i + 1) : i;
		return e < i ? s.length() : e + 1;
	}

	/**
	 * The index of the first character from i on, outside comments and brackets, that is one of
	 * stops or begins the given word; the end of the text (stops given) or -1 (word only) if none.
	 */
	private int scan(int i, String stops, String word) {
		// Stepping through skipComment jumps over comments and strings, so nothing inside them can
		// match.
		for (int depth = 0; i < s.length(); i = skipComment(i)) {
			char c = s.charAt(i);
			// The word needs non-identifier characters on both sides, so "myprocess" or
			// "processes" do not match "process".
			if (depth == 0 && (stops.indexOf(c) >= 0 || word != null && s.startsWith(word, i) && !identifier(i - 1)
					&& !identifier(i + word.length())))
				return i;
			// A stop is checked before a closing bracket lowers depth, so after "(" a scan for ")"
			// skips over "a[2]" and stops at the list's own ")".
			depth += "({[".indexOf(c) >= 0 ? 1 : ")}]".indexOf(c) >= 0 ? -1 : 0;
		}
		return stops.isEmpty() ? -1 : s.length();
	}

	private boolean identifier(int i) {
		// Indexes outside the text count as non-identifier, so a word at either end of the text
		// can match.
		return i >= 0 && i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_');
	}
}
