package com.talvitec.model.core2;

import com.talvitec.model.core2.lsc.Condition;
import com.talvitec.model.core2.lsc.Cut;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.core2.lsc.Message;
import com.talvitec.model.core2.lsc.Prechart;
import com.talvitec.model.core2.lsc.Update;

import java.util.List;

/**
 * Each node kind is handed to visitNode, which visits the node as an element and then each of
 * its children; properties and settings go to visitElement, which does nothing.
 */
public abstract class AbstractVisitor implements Visitor {
	/** Visits the element's own properties (the text search finds labels through this). */
	public void visitElement(Element e) {
		for (Property p : List.copyOf(e.getProperties().values()))
			p.accept(this);
	}

	public void visitNode(Node n) {
		visitElement(n);
		for (Node child : n.getChildren())
			child.accept(this);
	}

	public void visitProperty(Property p) {
		visitElement(p);
	}

	public void visitDocument(Document d) {
		visitNode(d);
	}

	public void visitTemplate(Template t) {
		visitNode(t);
	}

	public void visitLscTemplate(LscTemplate t) {
		visitNode(t);
	}

	public void visitLocation(Location l) {
		visitNode(l);
	}

	public void visitBranchPoint(BranchPoint b) {
		visitNode(b);
	}

	public void visitEdge(Edge e) {
		visitNode(e);
	}

	public void visitNail(Nail n) {
		visitNode(n);
	}

	public void visitInstanceLine(InstanceLine i) {
		visitNode(i);
	}

	public void visitMessage(Message m) {
		visitNode(m);
	}

	public void visitCondition(Condition c) {
		visitNode(c);
	}

	public void visitUpdate(Update u) {
		visitNode(u);
	}

	public void visitPrechart(Prechart p) {
		visitNode(p);
	}

	public void visitCut(Cut c) {
		visitNode(c);
	}

	public void visitQueries(QueryList q) {
		visitNode(q);
	}

	public void visitQuery(Query q) {
		visitNode(q);
	}

	public void visitQueryValue(QueryValue v) {
	}

	public void visitResults(QueryResult r) {
	}

	public void visitExpect(QueryExpected e) {
	}

	public void visitResourceList(List<QueryResource> r) {
	}

	public void visitSettings(EngineSettings s) {
		visitElement(s);
	}

	public void visitConcretePlotConfigs(List<PlotConfiguration> p) {
	}
}
