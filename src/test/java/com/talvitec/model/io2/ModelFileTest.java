/*
 * Loads the bundled two-template model through DocumentPrototype and checks that edits, undo, redo
 * and saving in XML and in the textual .xta form give back the same model. Other tests cover DTD
 * validation, problem reporting for unknown elements, textual parse errors, query files and the
 * default new-model resource. The load helper makes every document-based test start from a
 * resource that reads without problems. The xml helper gives the exact saved XML as a string for
 * comparison. The automata helper gives only the parts that the textual form keeps, because the
 * .xta round trips are compared through that string.
 */
package com.talvitec.model.io2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.BranchPoint;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryList;
import com.talvitec.model.core2.RemoveElementCommand;
import com.talvitec.model.core2.SetPropertyCommand;
import com.talvitec.model.core2.Template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

class ModelFileTest {
	/**
	 * JUnit injects a new temporary directory for each test, so the files saved below never
	 * collide between tests.
	 */
	@TempDir
	Path dir;

	private final DocumentPrototype prototype = new DocumentPrototype();

	/**
	 * The resource is resolved relative to this class's package, and any reported Problem fails
	 * the test at once, so later assertions never run on a partly read model.
	 */
	private Document load() throws Exception {
		List<Problem> problems = new ArrayList<>();
		Document d = prototype.load(getClass().getResource("two-templates.xml").toURI(), problems);
		assertEquals(List.of(), problems);
		return d;
	}

	/**
	 * Saved XML is compared as a whole string, so two documents count as equal only when their
	 * saved output matches exactly.
	 */
	private static String xml(Document d) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		d.saveXML(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Templates, locations and edges in child order, with every label, as text: what the textual form keeps. */
	private static String automata(Document d) {
		StringBuilder b = new StringBuilder();
		// An absent property is written as an empty string, so absent and empty values compare the
		// same. The ';' after every value keeps neighbours apart: values "a" and "" give "a;;",
		// while "" and "a" give ";a;".
		BiConsumer<Element, String> add = (e, name) -> b.append(Objects.toString(e.getPropertyValue(name), "")).append(';');
		for (AbstractTemplate t : d.getTemplateList()) {
			List.of("name", "parameter", "declaration").forEach(name -> add.accept(t, name));
			for (Location l : t.getChildrenAs(Location.class))
				List.of("name", "invariant", "init", "committed", "urgent").forEach(name -> add.accept(l, name));
			for (Edge e : t.getChildrenAs(Edge.class))
				List.of("select", "guard", "synchronisation", "assignment", "probability").forEach(name -> add.accept(e, name));
		}
		// Document-level declaration and system come after all templates, so a change there cannot
		// be mistaken for a change in the last template.
		List.of("declaration", "system").forEach(name -> add.accept(d, name));
		return b.toString();
	}

	@Test
	void loadEditUndoRedoAndSaveAsXmlAndXta() throws Exception {
		Document d = load();
		Template p = (Template) d.findTemplate("P");
		assertEquals(2, d.getTemplateList().size());
		// XPath indices are 1-based, so this is the first location of the first template.
		Location idle = (Location) d.resolveXPath("/nta/template[1]/location[1]");
		assertEquals("Idle", idle.getName());
		assertEquals("x <= 5", idle.getPropertyValue("invariant"));
		assertTrue(idle.hasFlag("init"));
		Edge edge = (Edge) d.resolveXPath("/nta/template[1]/transition[1]");
		assertEquals("x > 2 && i < k", edge.getPropertyValue("guard"));
		assertEquals("/nta/template[1]/transition[1]/label[@kind='guard']", edge.getProperty("guard").getXPath());
		// getExactSizeIfKnown returns -1 when a spliterator does not know its size, so this passes
		// only if the children report an exact count of two.
		assertEquals(2, edge.getChildren().spliterator().getExactSizeIfKnown());
		assertTrue(((Edge) d.resolveXPath("/nta/template[1]/transition[2]")).getTarget() instanceof BranchPoint);
		assertEquals(Boolean.FALSE, d.resolveXPath("/nta/template[1]/transition[2]").getPropertyValue("controllable"));
		assertEquals("E<> P1.Busy", d.getQueryList().get(0).getFormula());
		assertEquals("0", d.getSettings().getPropertyValue("--diagnostic"));

		// Snapshot taken before any command runs. The undo check below compares against it.
		String original = xml(d);
		// Both commands go in one execute call. A single undo below brings the XML back to the
		// snapshot, which shows that the two are reverted together.
		p.getCommandManager().execute(new SetPropertyCommand(edge, "guard", "x > 3"), new RemoveElementCommand(idle));
		// One location left after removing Idle means the template started with two.
		assertEquals(1, d.getTemplateList().get(0).getChildrenAs(Location.class).spliterator().getExactSizeIfKnown());
		p.getCommandManager().undo();
		assertEquals(original, xml(d));
		p.getCommandManager().redo();
		assertEquals("x > 3", edge.getPropertyValue("guard"));
		// Undone again so the saved files below hold the unedited model.
		p.getCommandManager().undo();

		File file = dir.resolve("model.xml").toFile();
		// A .xml file reloaded from disk must produce byte-identical XML to the in-memory
		// snapshot.
		d.save(file);
		assertEquals(original, xml(prototype.load(file.toURI())));

		File xta = dir.resolve("model.xta").toFile();
		// The .xta path is saved in the textual form, which does not keep everything the XML
		// holds, so the read-back model is compared through automata rather than xml.
		d.save(xta.getPath());
		Document read = prototype.load(xta.toURI());
		assertEquals(automata(d), automata(read));
		assertTrue(read.resolveXPath("/nta/template[1]/branchpoint[1]") instanceof BranchPoint);
		File again = dir.resolve("again.xta").toFile();
		read.save(again);
		// Saving the read-back model again must reproduce the same text, so a textual round trip
		// is stable after the first save.
		assertEquals(Files.readString(xta.toPath()), Files.readString(again.toPath()));
	}

	/** A template without locations, saved as .xta, reads back with its name and no locations. */
	@Test
	void templateWithoutLocationsRoundTripsAsXta() throws Exception {
		Document d = load();
		Template empty = d.createTemplate();
		empty.setProperty("name", "Empty");
		// Inserted after the document's last child. Its name is the only property the test sets.
		d.insert(empty, d.getLast());
		File xta = dir.resolve("empty.xta").toFile();
		d.save(xta.getPath());
		Document read = prototype.load(xta.toURI());
		assertEquals(automata(d), automata(read));
		assertFalse(read.findTemplate("Empty").getChildrenAs(Location.class).iterator().hasNext());
	}

	@Test
	void dtdViolationIsReportedWithItsMessage() throws Exception {
		String valid = xml(load());
		// null from validate means the document passed the DTD.
		assertNull(new XMLValidator().validate(new InputSource(new StringReader(valid))));
		// Renaming nail to bend yields an element the DTD does not declare, and the returned
		// message must name it.
		String message = new XMLValidator().validate(new InputSource(new StringReader(valid.replace("<nail ", "<bend "))));
		assertTrue(message.contains("bend"), message);
		// The captured DOCTYPE with both identifiers is kept, and an internal subset with an
		// unclosed content model is appended. The DTD itself then cannot be read, which gives an
		// exception rather than a message.
		String broken = valid.replaceFirst("(<!DOCTYPE nta PUBLIC '[^']*' '[^']*')", "$1 [ <!ELEMENT bend (> ]");
		DTDException e = assertThrows(DTDException.class, () -> new XMLValidator().validate(new InputSource(new StringReader(broken))));
		assertFalse(e.getMessage().isBlank());
	}

	@Test
	void readerReportsUnknownElementsAndLeavesOutDanglingEdges() throws Exception {
		// Turning branchpoint into junction makes the element unknown to the reader, so edges that
		// end at it lose their endpoint.
		String text = xml(load()).replace("<branchpoint ", "<junction ");
		List<Problem> problems = new ArrayList<>();
		Document d = prototype.loadXML(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), problems);
		// One warning for the unknown element and two errors are expected. The first error is
		// located at the template holding the edges.
		assertEquals(List.of("warning", "error", "error"), problems.stream().map(Problem::getType).toList());
		assertEquals("/nta/template[1]", problems.get(1).getXPath());
		// Only the edges with a resolvable target stay in template P.
		assertEquals(1, d.findTemplate("P").getChildrenAs(Edge.class).spliterator().getExactSizeIfKnown());
	}

	@Test
	void badTextualModelFailsWithItsLine() {
		File xta = dir.resolve("bad.xta").toFile();
		IOException e = assertThrows(IOException.class, () -> {
			Files.writeString(xta.toPath(), "int n;\nprocess P() {\nstate A;\ninit B;\n}\nsystem P;\n");
			prototype.load(xta.toURI());
		});
		assertTrue(e.getMessage().startsWith("line 4: unknown location B"), e.getMessage());
	}

	@Test
	void queryFileRoundTrip() throws Exception {
		QueryList queries = load().getQueryList();
		// Inserted at positions 2 and 3, so the loaded list must already hold at least two
		// queries. The comment spans two lines, to check that line breaks survive the file format.
		queries.insert(new Query("simulate[<=10]{n}", "two\nlines"), 2);
		// An empty formula and comment must also survive the round trip.
		queries.insert(new Query("", ""), 3);
		File file = dir.resolve("model.q").toFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			new QueryListStreamWriter(out).write(queries, "test 1.0");
		}
		// The query list is read into a fresh empty document, so only what the file holds can
		// appear.
		QueryList read = new QueryListURLReader(file.toURI().toURL()).read(new Document(prototype));
		assertEquals(queries.size(), read.size());
		for (int i = 0; i < queries.size(); i++) {
			assertEquals(queries.get(i).getFormula(), read.get(i).getFormula());
			assertEquals(queries.get(i).getComment(), read.get(i).getComment());
		}
	}

	@Test
	void newModelResourceHasOneTemplateWithAnInitialLocation() throws Exception {
		// The leading slash makes the resource path absolute rather than relative to this class's
		// package.
		Document d = prototype.load(ModelFileTest.class.getResource("/com/talvitec/model/default.xml").toURI());
		Template t = (Template) d.getTemplates();
		assertEquals("Template", t.getPropertyValue("name"));
		assertTrue(((Location) t.getFirst()).hasFlag("init"));
		assertTrue(((String) d.getPropertyValue("system")).contains("system Process;"));
	}
}
