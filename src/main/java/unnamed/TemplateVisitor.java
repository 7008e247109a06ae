/*
 * Maps template nodes to the canvas indexes of their drawn parts and passes each index to
 * collectIndex, leaving isVisible to subclasses. A location yields its name, invariant,
 * exponentialrate and comments labels plus its qualifying edges. A branch point yields only its
 * edges. An edge yields its select, guard, synchronisation, assignment, probability and comments
 * labels, and each child as a nail.
 */
package unnamed;

import com.talvitec.model.core2.AbstractLocation;
import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.BranchPoint;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Template;

abstract class TemplateVisitor extends AbstractVisitor {

    private SelectTool owner;

    TemplateVisitor(SelectTool o) {
        owner = o;
    }

    @Override
    public void visitLocation(Location n) {
        collectIndex(owner.panel.canvas.indexOf(n.getProperty("name"), ElementKind.STATENAME));
        collectIndex(owner.panel.canvas.indexOf(n.getProperty("invariant"), ElementKind.INVARIANT));
        collectIndex(owner.panel.canvas.indexOf(n.getProperty("exponentialrate"), ElementKind.EXPONENTIALRATE));
        collectIndex(owner.panel.canvas.indexOf(n.getProperty("comments"), ElementKind.COMMENTS));
        // Edges found here add only their TRANSITION index; their labels and nails are collected
        // only when the edge itself is visited.
        visitEdgesOf(n);
    }

    // Collects the edges touching the given location whose both ends are visible.
    private void visitEdgesOf(AbstractLocation n) {
        // Scans every child of the template, so each call takes time in proportion to the
        // template's size. An edge with both ends on n is still collected once.
        for (Node i : (Iterable<Node>) ((Template) n.getTemplate()).getChildren()) {
            if (i instanceof Edge) {
                Edge e = (Edge)i;
                AbstractLocation s = e.getSource();
                AbstractLocation t = e.getTarget();

                // Both endpoints are looked up as either LOCATION or BRANCH_POINT, since an edge
                // may join either kind.
                if ((s == n || t == n) && isVisible(owner.panel.canvas.indexOfKinds(s, ElementKind.LOCATION, ElementKind.BRANCH_POINT)) && isVisible(owner.panel.canvas.indexOfKinds(t, ElementKind.LOCATION, ElementKind.BRANCH_POINT))) {
                    collectIndex(owner.panel.canvas.indexOf(e, ElementKind.TRANSITION));
                }
            }
        }
    }

    @Override
    public void visitBranchPoint(BranchPoint n) {
        visitEdgesOf(n);
    }

    @Override
    public void visitEdge(Edge n) {
        collectIndex(owner.panel.canvas.indexOf(n.getProperty("select"), ElementKind.SELECT));
        collectIndex(owner.panel.canvas.indexOf(n.getProperty("guard"), ElementKind.GUARD));
        collectIndex(owner.panel.canvas.indexOf(n.getProperty("synchronisation"), ElementKind.SYNC));
        collectIndex(owner.panel.canvas.indexOf(n.getProperty("assignment"), ElementKind.ASSIGNMENT));
        collectIndex(owner.panel.canvas.indexOf(n.getProperty("probability"), ElementKind.PROBABILITY));
        collectIndex(owner.panel.canvas.indexOf(n.getProperty("comments"), ElementKind.COMMENTS));
        for (Node i : (Iterable<Node>) n.getChildren()) {
            collectIndex(owner.panel.canvas.indexOf(i, ElementKind.NAIL));
        }
    }

    public abstract void collectIndex(int index);

    public abstract boolean isVisible(int index);
}
