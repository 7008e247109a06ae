/*
 * Adds an instance line on a single click. Only its x is set, snapped when enabled and truncated
 * to int. The line is wrapped, together with the canvas cast to LscView, in an insert command held
 * as the tool's transaction, and the line is then selected. Drag and release in the base class
 * move and commit it.
 */
package unnamed;

import com.talvitec.model.core2.lsc.InsertInstanceCommand;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.LscTemplate;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Instance creation tool.
 */
public final class InstanceTool extends AbstractTool {
    private LscEditorHandler editor;

    public InstanceTool(LscEditorHandler panel) {
        super(panel);
        editor = panel;
    }

    /**
     * Facilitate the creation of instance lines on mouse clicks.
     *
     */
    @Override
    public final void onClick(MouseEvent e, Point2D editorPoint) {
        if (e.getClickCount() == 1) {
            double x = editorPoint.getX();

            // Only x snaps, because an instance line gets no y value here.
            if (editor.viewOptions.snapToGrid) {
                x = editor.snapCoordinate(x);
            }

            // Create instance line.
            InstanceLine line = ((LscTemplate) editor.template).createInstanceLine();
            // Set position of instance line.
            line.setProperty("x", (int) x);
            // Creating instance.
            super.transaction = new InsertInstanceCommand(editor.template, null, line, (LscView) editor.canvas);
            // Select the created instance
            editor.selectionModel.setSelected(editor.canvas.indexOf(line, LscElementKind.INSTANCE), true);
        }
    }

    @Override
    public final String getToolName() {
        return "select-instance-tool";
    }
}
