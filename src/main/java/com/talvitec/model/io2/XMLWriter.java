/*
 * Writes a model document as nta XML through a StAX stream writer, driven by the visitor calls
 * that start at visitDocument. The document visit writes the header and global texts, then
 * dispatches each template, then the queries, which in turn write query options and results. Two
 * pieces of state are shared by every visit: the map handing out "idN" ids, and the nesting depth
 * used for indentation, so start and end calls must pair. An instance should serve one document,
 * because ids persist between calls. Stream errors are wrapped by run and unwrapped by write into
 * an IOException.
 */
package com.talvitec.model.io2;

import com.talvitec.engine.Choice;
import com.talvitec.model.core2.AbstractLocation;
import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.BranchPoint;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Nail;
import com.talvitec.model.core2.Node;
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
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes the visited document (or template) as nta XML. Each kind of child is written in child
 * order, so positions in the XML match the XPaths of the elements. Properties whose names start
 * with "#" are never written.
 */
public class XMLWriter extends AbstractVisitor {
	/** Properties of locations and edges that are not labels. */
	private static final Set<String> NO_LABEL = Set.of("name", "x", "y", "color", "init", "urgent", "committed", "controllable");
	/**
	 * Every visit method writes into this one writer.
	 */
	protected final XMLStreamWriter out;
	/**
	 * Maps each node to its id. The first id call for a node fixes it, so a later source or ref
	 * attribute repeats the id given when the node itself was written.
	 */
	private final Map<Node, String> ids = new HashMap<>();
	/**
	 * Current element nesting, raised by start and lowered by end; it only sets the indentation.
	 */
	private int depth;

	public XMLWriter(OutputStream stream) throws XMLStreamException {
		out = XMLOutputFactory.newInstance().createXMLStreamWriter(stream, "utf-8");
	}

	/** Writes the complete document to the file at once: the textual form for names ending in .xta or .ta, else XML. */
	public static void save(Document d, File file) throws IOException {
		OutputStream out = new CachedOutputStream(file);
		// The file name is lowercased before the check, so "model.XTA" is written in the textual
		// form too.
		if (XTAFormat.isTextual(file.getName()))
			XTAFormat.write(d, out);
		else
			write(d, out);
		out.close();
	}

	public static void write(Document d, OutputStream out) throws IOException {
		try {
			// Stream errors reach here wrapped by run in an IllegalStateException; both kinds are
			// turned into an IOException that keeps the cause.
			d.acceptSafe(new XMLWriter(out));
		} catch (XMLStreamException | IllegalStateException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public void visitDocument(Document d) {
		run(() -> {
			// The XML declaration and DOCTYPE are written as raw text. The public and system ids
			// come from UXMLResolver, and the validator compares parse-error system ids against
			// the same system id.
			out.writeDTD("<?xml version='1.0' encoding='utf-8'?>\n<!DOCTYPE nta PUBLIC '" + UXMLResolver.getPublicID() + "' '"
					+ UXMLResolver.getSystemID() + "'>");
			start("nta");
			text("declaration", d.getPropertyValue("declaration"));
			// Dispatching through accept lets each child reach its own visit method, such as
			// visitTemplate or visitLscTemplate.
			d.getChildren().forEach(t -> t.accept(this));
			text("system", d.getPropertyValue("system"));
			d.getQueryList().accept(this);
			end();
			// The stream is flushed but not closed; the caller owns it.
			out.writeCharacters("\n");
			out.flush();
		});
	}

	@Override
	public void visitTemplate(Template t) {
		run(() -> {
			start("template");
			text("name", t.getPropertyValue("name"));
			text("parameter", t.getPropertyValue("parameter"));
			text("declaration", t.getPropertyValue("declaration"));
			// Locations are written first, so they take the first ids (id0, id1, ...). Branch
			// points follow, then init refs, then edges, which refer back to those ids.
			t.getChildrenAs(Location.class).forEach(this::visitLocation);
			t.getChildrenAs(BranchPoint.class).forEach(this::visitBranchPoint);
			// One init element is written for each location carrying the flag.
			for (Location l : t.getChildrenAs(Location.class))
				if (l.hasFlag("init")) {
					indent();
					out.writeEmptyElement("init");
					out.writeAttribute("ref", id(l));
				}
			t.getChildrenAs(Edge.class).forEach(this::visitEdge);
			end();
		});
	}

	/**
	 * An LSC template: its texts and length, then its nodes in child order (instance, prechart,
	 * message, condition, update) with ids on instances and conditions and refs to them.
	 */
	@Override
	public void visitLscTemplate(LscTemplate t) {
		run(() -> {
			start("lsctemplate");
			for (String name : new String[] { "name", "parameter", "declaration", "type", "mode" })
				text(name, t.getPropertyValue(name));
			if (t.isPropertyLocal("length"))
				text("length", String.valueOf(t.getLength()));
			for (Node n : t.getChildren()) {
				// The XPath tag minus any index predicate gives the element name, e.g.
				// "message[2]" becomes "message".
				start(n.getXPathTag().replaceFirst("\\[.*", ""));
				if (n instanceof InstanceLine || n instanceof Condition)
					out.writeAttribute("id", id(n));
				if (n instanceof Update u && u.getAnchoredToCondition() != null)
					out.writeAttribute("condition", id(u.getAnchoredToCondition()));
				if (n.hasFlag("hot") || n.hasFlag("cold"))
					out.writeAttribute("temperature", n.hasFlag("hot") ? "hot" : "cold");
				position(n);
				if (n instanceof Message m)
					for (InstanceLine end : new InstanceLine[] { m.getSource(), m.getTarget() })
						if (end != null) {
							empty(end == m.getSource() ? "source" : "target");
							out.writeAttribute("ref", id(end));
						}
				// A prechart lists its instances as anchors. Every other child must be an LscNode,
				// or the cast throws.
				for (InstanceLine a : n instanceof Prechart p ? p.getInstances() : ((LscNode) n).getAnchors()) {
					empty("anchor");
					out.writeAttribute("ref", id(a));
				}
				// A Property is passed here rather than its text, so the name element also carries
				// its own position and color.
				text("name", n.getLocalProperty("name"));
				labels(n);
				end();
			}
			end();
		});
	}

	@Override
	public void visitLocation(Location l) {
		run(() -> {
			start("location");
			out.writeAttribute("id", id(l));
			position(l);
			text("name", l.getLocalProperty("name"));
			labels(l);
			// Urgent and committed are empty marker elements placed after the labels.
			if (l.hasFlag("urgent"))
				empty("urgent");
			if (l.hasFlag("committed"))
				empty("committed");
			end();
		});
	}

	@Override
	public void visitBranchPoint(BranchPoint b) {
		run(() -> {
			empty("branchpoint");
			out.writeAttribute("id", id(b));
			position(b);
		});
	}

	@Override
	public void visitEdge(Edge e) {
		run(() -> {
			start("transition");
			// The attribute is written only for an explicit false; true or null leave it out.
			if (Boolean.FALSE.equals(e.getPropertyValue("controllable")))
				out.writeAttribute("controllable", "false");
			position(e);
			empty("source");
			out.writeAttribute("ref", id(e.getSource()));
			empty("target");
			out.writeAttribute("ref", id(e.getTarget()));
			labels(e);
			e.getChildrenAs(Nail.class).forEach(this::visitNail);
			end();
		});
	}

	@Override
	public void visitNail(Nail n) {
		run(() -> {
			empty("nail");
			position(n);
		});
	}

	@Override
	public void visitQueries(QueryList q) {
		run(() -> {
			start("queries");
			// Global options are written only when the query list's parent is a Document.
			options(q.getParent() instanceof Document d ? d.getSettings() : null);
			q.getChildrenAs(Query.class).forEach(this::visitQuery);
			end();
		});
	}

	@Override
	public void visitQuery(Query q) {
		run(() -> {
			start("query");
			text("formula", q.getFormula());
			text("comment", q.getComment());
			options(q.getSettings());
			visitResults(q.getResult());
			end();
		});
	}

	@Override
	public void visitResults(QueryResult r) {
		// An unchecked result is skipped unless its value is 'E'.
		if (r.getStatus() != QueryValue.Status.Unchecked || r.getResult() == 'E')
			run(() -> {
				// A result holds text and no child elements, so depth is left unchanged.
				indent();
				out.writeStartElement("result");
				out.writeAttribute("status", r.getStatus().name());
				out.writeAttribute("value", String.valueOf(r.getResult()));
				if (r.getTimestamp() != null)
					out.writeAttribute("timestamp", r.getTimestamp());
				// A null message becomes empty text, so the element still gets separate start and
				// end tags.
				out.writeCharacters(r.getMessage() == null ? "" : r.getMessage());
				out.writeEndElement();
			});
	}

	private void options(EngineSettings settings) throws XMLStreamException {
		if (settings == null)
			return;
		for (Property p : settings.getProperties().values())
			if (p.getValue() != null) {
				empty("option");
				out.writeAttribute("key", p.getName());
				// Choice values are written by their getValue; any other value goes through
				// String.valueOf, e.g. Integer 5 gives "5".
				out.writeAttribute("value", p.getValue() instanceof Choice c ? c.getValue() : String.valueOf(p.getValue()));
			}
	}

	private void labels(Element e) throws XMLStreamException {
		// Every property except the structural ones in NO_LABEL and the "#" ones becomes a label,
		// with the property name as its kind.
		for (Property p : List.copyOf(e.getProperties().values()))
			if (!NO_LABEL.contains(p.getName()) && !p.getName().startsWith("#"))
				text("label", p);
	}

	/** An element holding a property's text (with the label attributes kind, x, y, color), unless the text is empty. */
	private void text(String tag, Object value) throws XMLStreamException {
		// A Property is unwrapped to its value. A non-String or empty value writes nothing, e.g.
		// an Integer value or "".
		if (!((value instanceof Property p ? p.getValue() : value) instanceof String text) || text.isEmpty())
			return;
		indent();
		out.writeStartElement(tag);
		// Only labels pass a tag of "label", and they always pass a Property, so the cast holds.
		if (tag.equals("label"))
			out.writeAttribute("kind", ((Property) value).getName());
		if (value instanceof Property p)
			position(p);
		out.writeCharacters(text);
		out.writeEndElement();
	}

	private void position(Element e) throws XMLStreamException {
		// A coordinate is written only when it is set on this element and resolves to a Number; it
		// is truncated, e.g. 12.7 gives "12".
		for (String name : new String[] { "x", "y" })
			if (e.getLocalProperty(name) != null && e.getPropertyValue(name) instanceof Number n)
				out.writeAttribute(name, String.valueOf(n.intValue()));
		if (e.getLocalColor() instanceof Color c)
			out.writeAttribute("color", String.format("#%06x", c.getRGB() & 0xffffff));
	}

	private String id(Node l) {
		// The size is read before the new entry is inserted, so the first node gets id0 and the
		// second id1. The map only grows, so ids stay unique.
		return ids.computeIfAbsent(l, _ -> "id" + ids.size());
	}

	private void indent() throws XMLStreamException {
		// Each element starts on a new line indented by depth tabs, e.g. depth 2 gives "\n\t\t".
		out.writeCharacters("\n" + "\t".repeat(depth));
	}

	private void start(String tag) throws XMLStreamException {
		indent();
		out.writeStartElement(tag);
		depth++;
	}

	private void empty(String tag) throws XMLStreamException {
		indent();
		out.writeEmptyElement(tag);
	}

	private void end() throws XMLStreamException {
		// Depth is lowered before indenting so the closing tag lines up with its start tag.
		depth--;
		indent();
		out.writeEndElement();
	}

	/**
	 * Lets the visit lambdas call writer methods that throw the checked XMLStreamException.
	 */
	interface Write {
		void run() throws XMLStreamException;
	}

	/** Visitor methods cannot throw XMLStreamException; it is passed on wrapped in an IllegalStateException. */
	private static void run(Write w) {
		try {
			w.run();
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}
}
