/*
 * Writes a slash-separated path naming an element into a shared StringBuffer. Each node visit
 * first calls visitElement, which passes the visitor to the parent, so ancestors append their
 * parts before the node adds its own. The climb stops at a template, which writes its name with no
 * leading slash and goes no further up. Document, query, nail and settings visits write nothing.
 * The result, expected value, resource, query value and plot configuration visits throw
 * UnsupportedOperationException.
 */
package unnamed;

import com.talvitec.model.core2.BranchPoint;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Nail;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.PlotConfiguration;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryExpected;
import com.talvitec.model.core2.QueryList;
import com.talvitec.model.core2.QueryResource;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.core2.QueryValue;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.Visitor;
import com.talvitec.model.core2.lsc.Condition;
import com.talvitec.model.core2.lsc.Cut;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.core2.lsc.Message;
import com.talvitec.model.core2.lsc.Prechart;
import com.talvitec.model.core2.lsc.Update;

import java.util.ArrayList;
import java.util.List;

final class PathBuilderVisitor implements Visitor {

    /**
     * The caller supplies this buffer and reads the path from it after the visit; the visitor only
     * appends to it.
     */
    private final StringBuffer buffer;

    public PathBuilderVisitor(StringBuffer buf) {
        buffer = buf;
    }

    @Override
    public final void visitElement(Element n) {
        // A null parent ends the climb without writing anything, so an element with no parent
        // contributes only its own part.
        Element p = n.getParent();
        if (p != null) {
            p.acceptSafe(this);
        }
    }

    @Override
    public final void visitNode(Node n) {
        visitElement(n);
    }

    @Override
    public final void visitProperty(Property p) {
        visitElement(p);

        String value = p.getName();
        // Message, update and condition properties all map to the shared segment label. For
        // example, the name property of location L1 in template T gives T/L1/name.
        if (value.equals("message") || value.equals("update") || value.equals("condition")) {
            buffer.append('/').append("label");
        } else {
            buffer.append('/').append(value);
        }
    }

    @Override
    public final void visitDocument(Document n) {
    }

    @Override
    public final void visitTemplate(Template n) {
        buffer.append((String) n.getPropertyValue("name"));
    }

    @Override
    public final void visitLscTemplate(LscTemplate n) {
        buffer.append((String) n.getPropertyValue("name"));
    }

    @Override
    public final void visitLocation(Location n) {
        visitNode(n);
        buffer.append('/').append(n.getName());
    }

    @Override
    public final void visitBranchPoint(BranchPoint n) {
        visitNode(n);
        buffer.append('/').append(n.getName());
    }

    @Override
    public final void visitQuery(Query n) {
    }

    @Override
    public final void visitQueries(QueryList qlst) {
    }

    @Override
    public final void visitEdge(Edge e) {
        visitNode(e);
        buffer.append('/').append(e.getName());
    }

    @Override
    public final void visitNail(Nail a) {
    }

    @Override
    public final void visitInstanceLine(InstanceLine i) {
        visitNode(i);
        buffer.append('/').append((String) i.getPropertyValue("name"));
    }

    @Override
    public final void visitMessage(Message m) {
        visitNode(m);
        // Messages are named by their endpoints' name properties, so a message from instance A to
        // instance B becomes /message(A->B).
        buffer.append("/message(").append((String) m.getSource().getPropertyValue("name")).append("->").append((String) m.getTarget().getPropertyValue("name")).append(')');
    }

    @Override
    public final void visitUpdate(Update u) {
        visitNode(u);
        buffer.append("/update(").append((String) u.getAnchor().getPropertyValue("name")).append(')');
    }

    @Override
    public final void visitCondition(Condition c) {
        visitNode(c);
        buffer.append("/condition(");
        // Anchor names are joined with commas, so anchors A and B give /condition(A,B). The first
        // name is read with get(0), so an empty anchor list throws IndexOutOfBoundsException.
        ArrayList<InstanceLine> anchors = c.getAnchors();
        int size = anchors.size();
        buffer.append((String) anchors.get(0).getPropertyValue("name"));
        for (int i = 1; i < size; i++) {
            buffer.append(",").append((String) anchors.get(i).getPropertyValue("name"));
        }

        buffer.append(')');
    }

    @Override
    public final void visitPrechart(Prechart p) {
        visitNode(p);
        // Precharts and cuts add a fixed segment instead of a name.
        buffer.append('/').append("prechart");
    }

    @Override
    public final void visitCut(Cut c) {
        visitNode(c);
        buffer.append('/').append("cut");
    }

    @Override
    public final void visitSettings(EngineSettings s) {
    }

    @Override
    public final void visitResults(QueryResult qt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void visitExpect(QueryExpected qt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void visitResourceList(List<QueryResource> qt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void visitQueryValue(QueryValue qt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void visitConcretePlotConfigs(List<PlotConfiguration> qt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
