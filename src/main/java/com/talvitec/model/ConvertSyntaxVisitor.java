/*
 * Walks the model and rewrites location invariants and edge guards and assignments from the old
 * label syntax.
 */
package com.talvitec.model;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Location;

/**
 * Rewrites labels from the old syntax in place: ":=" assignments become "=", and the
 * comma-separated conjunctions of guards and invariants become "&&".
 */
public class ConvertSyntaxVisitor extends AbstractVisitor {
	@Override
	public void visitLocation(Location l) {
		convert(l, "invariant");
	}

	@Override
	public void visitEdge(Edge e) {
		convert(e, "guard");
		convert(e, "assignment");
	}

	private static void convert(Element e, String name) {
		// An absent or non-string value is left alone.
		if (!(e.getPropertyValue(name) instanceof String text))
			return;
		StringBuilder b = new StringBuilder(text.replace(":=", "="));
		// Commas become " &&" only at bracket depth 0 and never in assignments; "x<f(a,b), y>1"
		// becomes "x<f(a,b) && y>1".
		for (int i = 0, depth = 0; i < b.length() && !name.equals("assignment"); i++) {
			char c = b.charAt(i);
			depth += "([".indexOf(c) >= 0 ? 1 : ")]".indexOf(c) >= 0 ? -1 : 0;
			if (c == ',' && depth == 0)
				b.replace(i, i + 1, " &&");
		}
		// The property is set only when the text changed, so untouched labels fire no change.
		if (!b.toString().equals(text))
			e.setProperty(name, b.toString());
	}
}
