package unnamed;

import com.talvitec.model.core2.AbstractLocation;
import com.talvitec.model.core2.InsertNodeCommand;
import com.talvitec.model.core2.Template;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * A mouse event handler for location insertion tool
 */
final class LocationTool extends AbstractTool {
    private TemplateEditor editor;

    LocationTool(TemplateEditor panel) {
        super(panel);
        editor = panel;
    }

    @Override
    public final String getToolName() {
        return "select-location-tool";
    }

    @Override
    public final void onClick(MouseEvent e, Point2D editorPoint) {
        // Only the first click of a sequence inserts a node.
        if (e.getClickCount() == 1) {
            double x = editorPoint.getX();
            double y = editorPoint.getY();

            if (editor.viewOptions.snapToGrid) {
                x = editor.snapCoordinate(x);
                y = editor.snapCoordinate(y);
            }

            AbstractLocation node;

            // Control clicking will create a branch point.
            if (e.isControlDown()) {
                // Insert a branch point.
                node = ((Template) editor.template).createBranchPoint();
            } else {
                // Insert a location.
                node = ((Template) editor.template).createLocation();
            }

            // Set position of location/branch
            node.setProperty("x", (int) x);
            node.setProperty("y", (int) y);

            // Do the creation..
            super.transaction = new InsertNodeCommand(editor.template.getCommandManager(), editor.template, editor.template.getLast(), node);

            // This must match the earlier Ctrl test, so the index is looked up under the kind that
            // was actually created.
            if (e.isControlDown()) {
                // Select new item on branch point
                editor.selectionModel.setSelected(editor.canvas.indexOf(node, ElementKind.BRANCH_POINT), true);
            } else {
                // Select new item on location
                editor.selectionModel.setSelected(editor.canvas.indexOf(node, ElementKind.LOCATION), true);
            }
        }
    }
}
