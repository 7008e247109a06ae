/*
 * Tool that inserts a nail into a transition edge. Hovering highlights the transition under the
 * pointer. A single click finds the edge segment within 3 units of the click and creates a nail at
 * the click position, snapped if enabled. It opens an InsertNodeCommand that inserts the nail
 * after the node that starts that segment, and selects the new nail. After the base release
 * handling, a nail under the pointer is highlighted while a transaction exists. The constructor
 * clears the selection first.
 */
package unnamed;

import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.InsertNodeCommand;
import com.talvitec.model.core2.Nail;
import com.talvitec.model.core2.Node;

import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

final class NailTool extends AbstractTool {

    private EdgePointIterator segments = new EdgePointIterator();
    /**
     * Read once from EditorPanel2's desired assertion status; it controls the check that a segment
     * was found.
     */
    private static boolean assertionsDisabled = !EditorPanel2.class.desiredAssertionStatus();
	private TemplateEditor editor;

    public NailTool(TemplateEditor editorPanel) {
        super(editorPanel);
        editor = editorPanel;
        editorPanel.selectionModel.clear();
    }

	@Override
	public final String getToolName() {
		return "select-nail-tool";
	}

    @Override
	public final void previewCondition(Point2D p) {
        int id = editor.canvas.findElementOfType(p.getX(), p.getY(), ElementKind.TRANSITION);
        editor.canvas.setHighlighted(id);
    }

    @Override
	public final void onClick(MouseEvent e, Point2D p) {
        int id = editor.canvas.findElementOfType(p.getX(), p.getY(), ElementKind.TRANSITION);
        // Only single clicks on a transition insert a nail; double clicks are ignored.
        if (id != -1 && e.getClickCount() <= 1) {
        	double x = p.getX();
            double y = p.getY();
            if (editor.viewOptions.snapToGrid) {
                x = editor.snapCoordinate(x);
                y = editor.snapCoordinate(y);
            }
            Edge e1 = (Edge)editor.canvas.getElementObject(id);
            // find segment and position in edge list
            double d = 3;
            Point2D v2 = p;
            Node anchor = null;
            Node insertPoint = null;
            boolean found = false;
            segments.setEdge(e1);

            // anchor trails the segment: it is null for the first segment, then e1.getFirst(),
            // then each next node. A hit on the second segment therefore inserts after the first
            // node, and a hit on the first inserts at the start.
            for (Point2D v1 = segments.next(); segments.hasNext();
                 anchor = anchor == null ? e1.getFirst() : anchor.getNext())
            {
                v2 = segments.next();
                if (Line2D.ptSegDistSq(v1.getX(), v1.getY(), v2.getX(), v2.getY(), p.getX(), p.getY()) <= d*d) {
                    insertPoint = anchor;
                    found = true;
                    break;
                }
                v1 = v2;
            }

            // With assertions off, a miss leaves insertPoint null, which inserts the nail as if
            // the first segment had been hit.
            if (!assertionsDisabled && !found)
                throw new AssertionError("Point touches no segment");
            Nail n1 = e1.createNail();
            // The nail gets the snapped coordinates, while the segment search uses the raw click
            // point.
            n1.setProperty("x", (int)x);
            n1.setProperty("y", (int)y);
            transaction = new InsertNodeCommand(editor.template.getCommandManager(), e1, insertPoint, n1);
            editor.selectionModel.setSelected(editor.canvas.indexOf(n1, ElementKind.NAIL), true);
        }
    }

    @Override
	public final void onRelease(MouseEvent e, Point2D p) {
        super.onRelease(e, p);
        if (transaction != null) {
            int id = editor.canvas.findElementOfType(p.getX(), p.getY(), ElementKind.NAIL);
            editor.canvas.setHighlighted(id);
        }
    }
}
