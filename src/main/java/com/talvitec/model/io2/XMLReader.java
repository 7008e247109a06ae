/*
 * Reads an nta XML stream with a StAX pull reader into a Document. parse walks the root's children
 * and hands each known element to a method that builds the model object, reads its attributes and
 * child elements, and returns on the matching end tag, so the caller's next nextTag lands on a
 * sibling. Ids are resolved through per-template maps, and LSC references are deferred until the
 * whole LSC template is read. Problems go to the list given to parse, with the reader's current
 * line and column.
 */
package com.talvitec.model.io2;

import com.talvitec.model.core2.AbstractLocation;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Nail;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryList;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.core2.QueryValue;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.lsc.Condition;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.LscNode;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.core2.lsc.Message;
import com.talvitec.model.core2.lsc.Prechart;
import com.talvitec.model.core2.lsc.Update;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import static javax.xml.stream.XMLStreamConstants.END_ELEMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

/**
 * Builds a document from nta XML. Unknown elements and bad references are reported as problems
 * and skipped; malformed XML throws XMLStreamException.
 */
public class XMLReader {
	private final XMLStreamReader in;
	/**
	 * Set by parse; problem adds to it, so the private reading methods work only during parse.
	 */
	private List<Problem> problems;

	public XMLReader(UXMLResolver resolver, InputStream stream) throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setXMLResolver(resolver);
		in = factory.createXMLStreamReader(stream);
	}

	/** Reads a model file: nta XML, or the textual form when the name ends in .xta or .ta. */
	public static Document load(DocumentPrototype prototype, URI uri, List<Problem> problems) throws IOException {
		try (InputStream in = uri.toURL().openStream()) {
			return load(prototype, in, XTAFormat.isTextual(uri.toString()), problems);
		}
	}

	public static Document load(DocumentPrototype prototype, InputStream in, boolean textual, List<Problem> problems) throws IOException {
		if (textual)
			return XTAFormat.read(prototype, in);
		try {
			return new XMLReader(new UXMLResolver(problems), in).parse(prototype, problems);
		} catch (XMLStreamException e) {
			// The stream error is rewrapped so that callers of load deal only with IOException.
			throw new IOException(e.getMessage(), e);
		}
	}

	public Document parse(DocumentPrototype prototype, List<Problem> problems) throws XMLStreamException {
		this.problems = problems;
		Document doc = new Document(prototype);
		while (in.next() != START_ELEMENT) {
		}
		in.require(START_ELEMENT, null, "nta");
		// nextTag returns END_ELEMENT at the closing nta tag, which ends the loop; whitespace
		// between tags is passed over, but other text makes nextTag throw.
		while (in.nextTag() == START_ELEMENT) {
			switch (in.getLocalName()) {
				case "declaration", "system" -> text(doc, in.getLocalName());
				case "template" -> template(doc);
				case "queries" -> queries(doc);
				case "lsctemplate" -> lsc(doc);
				default -> skip("/nta");
			}
		}
		return doc;
	}

	private void template(Document doc) throws XMLStreamException {
		Template t = doc.createTemplate();
		// Appending after the current last child keeps document order.
		doc.insert(t, doc.getLast());
		// Ids are local to this template, so a transition can name only locations of the same
		// template; a repeated id keeps the later location.
		Map<String, AbstractLocation> ids = new HashMap<>();
		String init = null;
		while (in.nextTag() == START_ELEMENT) {
			switch (in.getLocalName()) {
				case "name", "parameter", "declaration" -> text(t, in.getLocalName());
				case "location" -> location(t, t.createLocation(), ids);
				case "branchpoint" -> location(t, t.createBranchPoint(), ids);
				// Only recorded here and applied after the loop; an init ref that is missing or
				// names no location is dropped without a problem.
				case "init" -> init = ref();
				case "transition" -> edge(t, ids);
				default -> skip(t.getXPath());
			}
		}
		if (init != null && ids.get(init) != null)
			ids.get(init).setProperty("init", true);
	}

	private void location(Template t, AbstractLocation l, Map<String, AbstractLocation> ids) throws XMLStreamException {
		attributes(l);
		// Read while the reader is still on the start tag; a missing id maps null to this
		// location.
		ids.put(in.getAttributeValue(null, "id"), l);
		t.insert(l, t.getLast());
		while (in.nextTag() == START_ELEMENT) {
			switch (in.getLocalName()) {
				case "name" -> text(l, "name");
				case "label" -> text(l, in.getAttributeValue(null, "kind"));
				case "urgent", "committed" -> {
					l.setProperty(in.getLocalName(), true);
					// These are empty elements: nextTag moves to their end tag, so the loop's
					// nextTag finds the next sibling.
					in.nextTag();
				}
				default -> skip(l.getXPath());
			}
		}
	}

	private void edge(Template t, Map<String, AbstractLocation> ids) throws XMLStreamException {
		Edge e = t.createEdge();
		attributes(e);
		// Only an explicit false is stored; any other value, or none, leaves the default.
		if ("false".equals(in.getAttributeValue(null, "controllable")))
			e.setProperty("controllable", false);
		while (in.nextTag() == START_ELEMENT) {
			switch (in.getLocalName()) {
				// The location must already have been read; an unknown ref gives null, and the
				// transition is then dropped below.
				case "source" -> e.setSource(ids.get(ref()));
				case "target" -> e.setTarget(ids.get(ref()));
				case "label" -> text(e, in.getAttributeValue(null, "kind"));
				case "nail" -> {
					Nail n = e.createNail();
					attributes(n);
					e.insert(n, e.getLast());
					in.nextTag();
				}
				default -> skip(t.getXPath());
			}
		}
		// The edge is inserted only after its children are read, so a rejected edge never enters
		// the template.
		if (e.getSource() == null || e.getTarget() == null)
			problem("error", t.getXPath(), "A transition without a known source or target is left out");
		else
			t.insert(e, t.getLast());
	}

	/** An LSC template; the refs to instances and conditions are resolved at its end. */
	private void lsc(Document doc) throws XMLStreamException {
		LscTemplate t = doc.createLscTemplate();
		doc.insert(t, doc.getLast());
		Map<String, LscNode> ids = new HashMap<>();
		// Refs are kept as closures because an instance or condition may be declared after the
		// node that names it.
		List<Runnable> refs = new ArrayList<>();
		while (in.nextTag() == START_ELEMENT) {
			LscNode n = switch (in.getLocalName()) {
				case "instance" -> t.createInstanceLine();
				case "prechart" -> t.createPrechart();
				case "message" -> t.createMessage();
				case "condition" -> t.createCondition();
				case "update" -> t.createUpdate();
				case "length" -> {
					// getElementText consumes the end tag, so the loop continues with the next
					// sibling.
					t.setProperty("length", Integer.parseInt(in.getElementText().trim()));
					yield null;
				}
				case "name", "parameter", "declaration", "type", "mode" -> {
					text(t, in.getLocalName());
					yield null;
				}
				default -> {
					skip(t.getXPath());
					yield null;
				}
			};
			if (n != null)
				lscNode(t, n, ids, refs);
		}
		// Runs once every id of this template is known; a ref to an unknown id passes null to the
		// setter or list.
		refs.forEach(Runnable::run);
	}

	private void lscNode(LscTemplate t, LscNode n, Map<String, LscNode> ids, List<Runnable> refs) throws XMLStreamException {
		attributes(n);
		ids.put(in.getAttributeValue(null, "id"), n);
		String temperature = in.getAttributeValue(null, "temperature"), condition = in.getAttributeValue(null, "condition");
		if (temperature != null)
			n.setProperty(temperature, true);
		if (condition != null)
			refs.add(() -> ((Update) n).setAnchoredToCondition((Condition) ids.get(condition)));
		t.insert(n, t.getLast());
		while (in.nextTag() == START_ELEMENT) {
			// Captured for the closure, since the reader has moved on by the time it runs.
			String tag = in.getLocalName();
			switch (tag) {
				case "name" -> text(n, "name");
				case "label" -> text(n, in.getAttributeValue(null, "kind"));
				case "source", "target", "anchor" -> {
					String ref = ref();
					refs.add(() -> {
						InstanceLine line = (InstanceLine) ids.get(ref);
						// A message sets its source or target by tag, a prechart adds the line to
						// its instances, and any other node adds it straight to its anchor list,
						// without the anchor-changed event.
						if (n instanceof Message m)
							if (tag.equals("source"))
								m.setSource(line);
							else
								m.setTarget(line);
						else if (n instanceof Prechart p)
							p.add(line);
						else
							n.getAnchors().add(line);
					});
				}
				default -> skip(n.getXPath());
			}
		}
	}

	private void queries(Document doc) throws XMLStreamException {
		QueryList list = doc.getQueryList();
		while (in.nextTag() == START_ELEMENT) {
			if (in.getLocalName().equals("option")) {
				// A top-level option goes into the document's settings, created if there are none,
				// and is stored back as the settings property.
				doc.setProperty("settings", option(doc.getSettings()));
				continue;
			} else if (!in.getLocalName().equals("query")) {
				skip(list.getXPath());
				continue;
			}
			Query q = new Query();
			while (in.nextTag() == START_ELEMENT) {
				switch (in.getLocalName()) {
					case "formula", "comment" -> q.setProperty(in.getLocalName(), in.getElementText());
					case "option" -> q.setSettings(option(q.getSettings()));
					case "result" -> {
						// The status must name a Status constant and value must be non-empty, as
						// its first character is taken.
						QueryResult r = new QueryResult(QueryValue.Status.valueOf(in.getAttributeValue(null, "status")),
								in.getAttributeValue(null, "value").charAt(0), null);
						r.setTimestamp(in.getAttributeValue(null, "timestamp"));
						r.setMessage(in.getElementText());
						q.setResult(r);
					}
					default -> skip(list.getXPath());
				}
			}
			list.insert(q, list.size());
		}
	}

	private EngineSettings option(EngineSettings settings) throws XMLStreamException {
		// Existing settings are changed in place and returned; otherwise a new object is made.
		EngineSettings s = settings == null ? new EngineSettings(null) : settings;
		s.setValue(in.getAttributeValue(null, "key"), in.getAttributeValue(null, "value"));
		in.nextTag();
		return s;
	}

	/** The text of the current element as a property of the owner, with the label position and colour. */
	private void text(Element owner, String name) throws XMLStreamException {
		// Created empty first so its x, y and colour are set before its text; getElementText then
		// consumes the end tag.
		Property p = owner.setProperty(name, "");
		attributes(p);
		p.setValue(in.getElementText());
	}

	private void attributes(Element e) {
		try {
			// x and y are trimmed and parsed as integers; a bad number ends the loop early, which
			// skips the remaining attributes including colour, and it is reported as a warning.
			for (String name : new String[] { "x", "y" })
				if (in.getAttributeValue(null, name) != null)
					e.setProperty(name, Integer.parseInt(in.getAttributeValue(null, name).trim()));
			if (in.getAttributeValue(null, "color") != null)
				e.setProperty("color", Color.decode(in.getAttributeValue(null, "color")));
		} catch (NumberFormatException ex) {
			problem("warning", e.getXPath(), "Bad number: " + ex.getMessage());
		}
	}

	private String ref() throws XMLStreamException {
		String ref = in.getAttributeValue(null, "ref");
		// Ref elements are empty, so nextTag moves to their end tag.
		in.nextTag();
		return ref;
	}

	private void skip(String xpath) throws XMLStreamException {
		problem("warning", xpath, "Element <" + in.getLocalName() + "> is not known and is left out");
		// Counting from the start tag already read, the loop stops on the matching end tag, e.g.
		// for a containing an empty b: b's start makes 2, its end 1, a's end 0.
		for (int depth = 1; depth > 0;) {
			int event = in.next();
			depth += event == START_ELEMENT ? 1 : event == END_ELEMENT ? -1 : 0;
		}
	}

	private void problem(String type, String xpath, String message) {
		// The reader's current position, which for checks made after a child loop is the element's
		// end tag.
		int line = in.getLocation().getLineNumber(), column = in.getLocation().getColumnNumber();
		problems.add(new Problem(type, xpath, line, column, line, column, message));
	}
}
