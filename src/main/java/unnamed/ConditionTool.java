package unnamed;

import com.talvitec.model.core2.lsc.Condition;
import com.talvitec.model.core2.lsc.InsertAnchoredNodeCommand;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.LscTemplate;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * A mouse event handler for condition insertion tool
 * that creates one and only one condition anchored to one
 * and only one ilines.
 */
public final class ConditionTool extends AbstractTool {
    private LscEditorHandler editor;

    public ConditionTool(LscEditorHandler panel) {
        super(panel);
        editor = panel;
    }

    @Override
    public final String getToolName() {
        return "select-condition-tool";
    }

    /**
     * Highlights the instance line under the point.
     */
    @Override
    public final void previewCondition(Point2D pt) {
        int instanceIndex = editor.canvas.findElementOfType(pt.getX(), pt.getY(), LscElementKind.INSTANCE);
        editor.canvas.setHighlighted(instanceIndex);
    }

    /**
     * Create a condition at the mouse point with in one ILine.
     *
     */
    @Override
    public final void onClick(MouseEvent e, Point2D editorPoint) {
        // A new condition is started only when no insertion is in progress. While one is pending,
        // only a right click reaches this method's other branch.
        if (super.transaction == null) {

            int instanceIndex = editor.canvas.findElementOfType(editorPoint.getX(), editorPoint.getY(), LscElementKind.INSTANCE);
            // Check if there are ILines on the location of click.
            if (instanceIndex >= 0) {
                InstanceLine instance = (InstanceLine) editor.canvas.getElementObject(instanceIndex);
                // Only y is taken from the click; no x is set on the condition.
                double y = editorPoint.getY();

                // Snap the y offset to the grid if enabled.
                if (editor.viewOptions.snapToGrid) {
                    y = editor.snapCoordinate(y);
                }

                // Create own condition object.
                Condition cond = ((LscTemplate) editor.template).createCondition();
                // Set position of condition.
                cond.setProperty("y", (int) y);
                // The insertion stays pending, keeping the tool busy, until onRelease commits or
                // cancels it.
                super.transaction = new InsertAnchoredNodeCommand(instance, cond);
                editor.canvas.setHighlighted(instanceIndex);
            }
        } else if ((e.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) != 0) { // Right clicking cancels creation and enters new state.
            // A right click cancels, then clears the transaction and moves to the next tool.
            super.transaction.cancel();
            super.transaction = null;
            this.editor.applyPendingTool();
        }
    }

    /**
     * Mouse release (i.e.rubberbanding finished) commit or
     * cancel existing insertion transaction.
     */
    @Override
    public final void onRelease(MouseEvent e, Point2D editorPoint) {
        // The condition is kept only if the button is released over an instance line; otherwise it
        // is cancelled. In both cases the tool becomes idle and the pending tool is applied.
        if (super.transaction != null) {
            // Check if there is an instance on insertion.
            int instanceIndex = editor.canvas.findElementOfType(editorPoint.getX(), editorPoint.getY(), LscElementKind.INSTANCE);
            if (instanceIndex >= 0) {
                // Commit.
                super.transaction.commit();
            } else {
                // Cancel.
                super.transaction.cancel();
            }
            super.transaction = null;
            editor.applyPendingTool();
        }
    }
}
