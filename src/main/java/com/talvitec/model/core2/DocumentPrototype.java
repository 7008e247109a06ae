package com.talvitec.model.core2;

import com.talvitec.model.core2.lsc.Condition;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.core2.lsc.Message;
import com.talvitec.model.core2.lsc.Prechart;
import com.talvitec.model.core2.lsc.Update;

import com.talvitec.model.io2.Problem;
import com.talvitec.model.io2.XMLReader;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The defaults shared by the documents made from it. Each element kind has a prototype element
 * held in a "#kind" property ("#template", "#template/#location", "#template/#edge/#nail",
 * "#lscTemplate/#instance", ...) with every property its renderers listen to; labels carry x, y,
 * color and font.
 */
public class DocumentPrototype extends Element {
	public static Font codeFont, codeFontScaled;
	private static final Font LABEL_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

	public DocumentPrototype() {
		super(null);
		props(this, "declaration", "system");
		Template template = props(new Template(null), "name", "parameter", "declaration");
		setProperty("#template", template);
		Edge edge = labels(props(new Edge(null), "color"), "select", "guard", "synchronisation", "assignment", "probability", "comments", "testcode");
		edge.setProperty("controllable", Boolean.TRUE);
		edge.setProperty("#nail", props(new Nail(null), "x", "y"));
		template.setProperty("#location", labels(props(new Location(null), "x", "y", "color", "init", "urgent", "committed"),
				"name", "invariant", "exponentialrate", "comments", "testcodeEnter", "testcodeExit", "testcodeLeave"));
		template.setProperty("#branchpoint", props(new BranchPoint(null), "x", "y", "color"));
		template.setProperty("#edge", edge);
		LscTemplate lsc = props(new LscTemplate(null), "name", "parameter", "declaration", "type", "mode", "length");
		setProperty("#lscTemplate", lsc);
		lsc.setProperty("#instance", labels(props(new InstanceLine(null), "x", "y", "color"), "name", "comments"));
		Message message = labels(props(new Message(null), "x", "y", "color"), "message", "comments");
		props(message.getLocalProperty("message"), "f");
		lsc.setProperty("#message", message);
		lsc.setProperty("#condition", labels(props(new Condition(null), "x", "y", "color"), "condition", "comments"));
		lsc.setProperty("#update", labels(props(new Update(null), "x", "y", "color"), "update", "comments"));
		lsc.setProperty("#prechart", props(new Prechart(null), "x", "y", "color"));
		setProperties(new Object[] {"#lscTemplate/length", 210, "#lscTemplate/#instance/y", 0, "#lscTemplate/#instance/name", "",
				"#lscTemplate/#message/message:f", 0.5f, "#lscTemplate/#condition/x", 0,
				"#lscTemplate/#condition/condition", "", "#lscTemplate/#update/x", 0, "#lscTemplate/#update/update", ""});
		// Default colours (the views paint and brighten them, the colour menu offers them as
		// "Default") and location flags (the popup menu toggles them).
		Color node = new Color(0xa8c4e0), line = ModelColors.current.foreground;
		setProperties(new Object[] {"#template/#location/color", node, "#template/#branchpoint/color", node, "#template/#edge/color", line,
				"#lscTemplate/#instance/color", node, "#lscTemplate/#message/color", line, "#lscTemplate/#update/color", line,
				"#lscTemplate/#prechart/color", line, "#template/#location/init", false, "#template/#location/urgent", false,
				"#template/#location/committed", false});
	}

	private static <E extends Element> E props(E element, String... names) {
		for (String name : names)
			element.createProperty(name);
		return element;
	}

	private static <E extends Element> E labels(E element, String... names) {
		for (String name : names) {
			Property label = props(element.createProperty(name), "x", "y");
			label.setProperty("color", ModelColors.current.foreground);
			label.setProperty("font", LABEL_FONT);
		}
		return element;
	}

	/** Reads a model file (.xml, or the textual .xta/.ta) into a new document of this prototype. */
	public Document load(URI uri) throws IOException {
		return load(uri, new ArrayList<>());
	}

	public Document load(URI uri, List<Problem> problems) throws IOException {
		return XMLReader.load(this, uri, problems);
	}

	public Document loadXML(InputStream in, List<Problem> problems) {
		try {
			return XMLReader.load(this, in, false, problems);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Sets defaults from alternating keys and values. A key is "[#kind/]*name" for a property
	 * of a prototype, or "[#kind/]*name:sub" for a property of that property.
	 */
	public void setProperties(Object[] keyValues) {
		for (int i = 0; i < keyValues.length; i += 2) {
			String key = (String) keyValues[i];
			int colon = key.indexOf(':');
			String path = colon < 0 ? key : key.substring(0, colon);
			int slash = path.lastIndexOf('/');
			Element e = getElementFromPath(path.substring(0, slash + 1));
			String name = path.substring(slash + 1);
			if (colon < 0)
				e.setProperty(name, keyValues[i + 1]);
			else
				e.createProperty(name).setProperty(key.substring(colon + 1), keyValues[i + 1]);
		}
	}
}
