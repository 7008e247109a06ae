/*
 * Declares one visit method per model class and per list type. Each class's accept picks its own
 * method, so a visitor gets the exact type without casts.
 */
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
 * Double dispatch over the model: Element.accept calls the method for the element's class.
 */
public interface Visitor {
	void visitElement(Element e);

	void visitNode(Node n);

	void visitProperty(Property p);

	void visitDocument(Document d);

	void visitTemplate(Template t);

	void visitLscTemplate(LscTemplate t);

	void visitLocation(Location l);

	void visitBranchPoint(BranchPoint b);

	void visitEdge(Edge e);

	void visitNail(Nail n);

	void visitInstanceLine(InstanceLine i);

	void visitMessage(Message m);

	void visitCondition(Condition c);

	void visitUpdate(Update u);

	void visitPrechart(Prechart p);

	void visitCut(Cut c);

	/**
	 * QueryList calls visitQueries, and Query calls visitQuery.
	 */
	void visitQueries(QueryList q);

	void visitQuery(Query q);

	/**
	 * QueryValue, QueryResult and QueryExpected each call their own method: visitQueryValue,
	 * visitResults and visitExpect.
	 */
	void visitQueryValue(QueryValue v);

	void visitResults(QueryResult r);

	void visitExpect(QueryExpected e);

	/**
	 * Takes a plain list, since QueryResource has no accept of its own.
	 */
	void visitResourceList(List<QueryResource> r);

	void visitSettings(EngineSettings s);

	void visitConcretePlotConfigs(List<PlotConfiguration> p);
}
