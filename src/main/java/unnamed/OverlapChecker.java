/*
 * Visits a model's templates and adds warning Problems to a list the caller supplies, one for each
 * element drawn on top of another. For each plain or LSC template it clears its lists and lets the
 * base visitor walk the template. During the walk visitLocation and visitBranchPoint collect
 * elements and visitEdge checks self-loops at once. The location and branch-point checks then run
 * on what was collected. Each warning carries the XPath of its element.
 */
package unnamed;

import com.talvitec.model.core2.AbstractLocation;
import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.BranchPoint;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Nail;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.io2.Problem;

import java.util.ArrayList;
import java.util.Iterator;

//------------------------------------------------------------------------
// OverlapChecker
//
// This module detects overlapping elements in model
// and reports them as warnings.

final class OverlapChecker extends AbstractVisitor {
    private MainWindow owner;
    private ArrayList problems;
    private ArrayList<AbstractLocation> locations = new ArrayList<AbstractLocation>();
    private ArrayList<AbstractLocation> branchPoints = new ArrayList<AbstractLocation>();
    private ArrayList<Edge> edges = new ArrayList<Edge>();

    OverlapChecker(MainWindow mym, ArrayList problemList) {
        owner = mym;
        problems = problemList;
    }

    /**
     * Compares each element only with the one before it and warns on the later one of a pair at
     * identical coordinates, so three at one spot give two warnings. Duplicates are found only if
     * owner.elementOrder puts equal positions next to each other. Lists of zero or one element are
     * skipped.
     */
    private void checkOverlaps(ArrayList<AbstractLocation> list, String msg) {
        if (list.size() > 1) {
            Iterator<AbstractLocation> it = list.iterator();
            AbstractLocation first = it.next();
            int lastX = first.getX(), lastY = first.getY();
            while (it.hasNext()) {
                AbstractLocation last = it.next();
                int thisX = last.getX(), thisY = last.getY();
                if (lastX == thisX && lastY == thisY) {
                    problems.add(new Problem("warning", last.getXPath(), msg));
                }
                lastX = thisX;
                lastY = thisY;
            }
        }
    }

    /**
     * This method deals with two cases:
     * - locations and branch points with same (x,y)
     * - locations and branch points with closer (x,y)
     */
    private void checkAllOverlaps() {
        // Sort locations and look for duplicates
        locations.sort(owner.elementOrder);
        checkOverlaps(locations, "Location overlaps with another location");
        branchPoints.sort(owner.elementOrder);
        checkOverlaps(branchPoints, "Branchpoint overlaps with another branchpoint");
        for (AbstractLocation b : branchPoints) {
            for (AbstractLocation a : locations) {
                int ax = a.getX(), ay = a.getY();
                int bx = b.getX(), by = b.getY();
                // A squared distance below 144 means the two are less than 12 units apart. For
                // example dx 8, dy 8 gives 128 and a warning, while dx 9, dy 8 gives 145 and none.
                // Every branch point is tested against every location, so one branch point can
                // raise several warnings.
                if ((ax - bx) * (ax - bx) + (ay - by) * (ay - by) < 144) {
                    problems.add(new Problem("warning", b.getXPath(), "Branchpoint overlaps with a location"));
                }
            }
        }
    }


    @Override
    public final void visitTemplate(Template template) {
        // Clearing keeps one template's elements from being compared with another's; the checks
        // must follow the super call, which fills the lists.
        locations.clear();
        branchPoints.clear();
        edges.clear();
        super.visitTemplate(template);
        checkAllOverlaps();
    }

    @Override
    public final void visitLscTemplate(LscTemplate template) {
        locations.clear();
        branchPoints.clear();
        edges.clear();
        super.visitLscTemplate(template);
        checkAllOverlaps();
    }

    public final void visitLocation(Location loc) {
        locations.add(loc);
    }

    public final void visitBranchPoint(BranchPoint branch) {
        branchPoints.add(branch);
    }

    @Override
    public final void visitEdge(Edge edge) {
        AbstractLocation src, dst;
        Nail nail;
        // Only a self-loop with at least one nail goes on; the assignments in the condition fetch
        // the source, target and first nail.
        if ((src = edge.getSource()) != (dst = edge.getTarget()) || (nail = edge.getNails()) == null)
            return;
        int posx = src.getX(), posy = src.getY(), x, y;
        boolean flag = true;
        // a self-loop whose nails all stay close to its location is hidden by it
        while (flag && nail != null) {
            x = nail.getX();
            y = nail.getY();
            nail = (Nail) nail.getNext();
            // A nail farther than 15 units (225 squared) from the location clears the flag and
            // ends the loop; a nail at dx 12, dy 9 is exactly 15 away (144 + 81 = 225) and still
            // counts as close.
            if ((posx - x) * (posx - x) + (posy - y) * (posy - y) > 225)
                flag = false;
        }
        if (flag) {
            problems.add(
                    new Problem("warning", edge.getXPath(), "Edge overlaps with a location"));
        }
    }
}
