/*
 * Inserts a branch point on a single click. It creates the node from the template, sets its x and
 * y (snapped when enabled), opens an insert command as the inherited transaction and selects the
 * node. Drag and release in the base class then move and commit it.
 */
package unnamed;

import com.talvitec.model.core2.BranchPoint;
import com.talvitec.model.core2.InsertNodeCommand;
import com.talvitec.model.core2.Template;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

final class BranchPointTool extends AbstractTool {
    private TemplateEditor editor;

    BranchPointTool(TemplateEditor pan) {
        super(pan);
        editor = pan;
    }

    @Override
    public final String getToolName() {
        return "select-branching-point-tool";
    }

    /**
     * Overridden so that a cancel call keeps the transaction open; Escape still discards it
     * through abort.
     */
    @Override
    public final void cancel() {
        // Intentionally does nothing.
    }

    @Override
    public final void onClick(MouseEvent e, Point2D editorPoint) {
        // A click count above one, as on the second press of a double click, inserts nothing.
        if (e.getClickCount() == 1) {
            double x = editorPoint.getX();
            double y = editorPoint.getY();

            if (editor.viewOptions.snapToGrid) {
                x = editor.snapCoordinate(x);
                y = editor.snapCoordinate(y);
            }

            BranchPoint node = ((Template) editor.template).createBranchPoint();
            // Set position of branch point.
            node.setProperty("x", (int) x);
            node.setProperty("y", (int) y);

            // place the branch point.
            super.transaction = new InsertNodeCommand(editor.template.getCommandManager(), editor.template, null, node);

            editor.selectionModel.setSelected(editor.canvas.indexOf(node, ElementKind.BRANCH_POINT), true);
        }
    }
}
