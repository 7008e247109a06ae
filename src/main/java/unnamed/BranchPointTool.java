package unnamed;

import com.talvitec.model.core2.BranchPoint;
import com.talvitec.model.core2.InsertNodeCommand;
import com.talvitec.model.core2.Template;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

final class BranchPointTool extends AbstractTool {
    private TemplateEditor editor2;

    BranchPointTool(TemplateEditor pan) {
        super(pan);
        editor2 = pan;
    }

    @Override
    public final String getToolName() {
        return "select-branching-point-tool";
    }

    /**
     * Does nothing, so a pending insertion ends only through release or abort.
     */
    @Override
    public final void cancel() {
        // Intentionally does nothing.
    }

    @Override
    public final void onClick(MouseEvent e, Point2D editorPoint) {
        // Only the first click of a sequence inserts, so a double click creates a single branch
        // point.
        if (e.getClickCount() == 1) {
            double x = editorPoint.getX();
            double y = editorPoint.getY();

            if (editor2.viewOptions.snapToGrid) {
                x = editor2.snapCoordinate(x);
                y = editor2.snapCoordinate(y);
            }

            // The cast requires the editor to be showing a plain Template.
            BranchPoint node = ((Template) editor2.template).createBranchPoint();
            // Set position of branch point.
            node.setProperty("x", (int) x);
            node.setProperty("y", (int) y);

            // place the branch point.
            super.transaction = new InsertNodeCommand(editor2.template.getCommandManager(), editor2.template, null, node);

            // The new node is found by its canvas index under the branch-point kind.
            editor2.selectionModel.setSelected(editor2.canvas.indexOf(node, ElementKind.BRANCH_POINT), true);
        }
    }
}
