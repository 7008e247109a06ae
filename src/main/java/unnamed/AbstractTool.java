/*
 * Base for editor tools that hold at most one model transaction at a time in a shared field. A
 * subclass opens the transaction on click, drags move it with optional grid snapping, release
 * commits it, and Escape or abort discards it. Both the commit path and the abort path clear the
 * field and then ask the editor to apply its pending tool, so control passes to the next tool or
 * the selection tool after each edit.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTransaction;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public abstract class AbstractTool extends EditableItem {
    /**
     * The transaction in progress, or null.
     */
    protected AbstractTransaction transaction;

    /**
     * Reference to current editor context.
     **/
    private EditorPanel2 editor;

    /**
     * Constructor getting an editor.
     *
     */
    public AbstractTool(EditorPanel2 panel) {
        editor = panel;
    }

    @Override
    public final boolean isIdle() {
        // The panel's mouse handlers only start a pan or apply a pending tool while this is true.
        return transaction == null;
    }

    @Override
    public final void clearSelection() {
        editor.selectionModel.clear();
    }

    @Override
    public void cancel() {
        // Unlike abort, this leaves the tool active because it does not call applyPendingTool.
        if (transaction != null) {
            transaction.cancel();
            transaction = null;
        }
    }

    /**
     * Aborts the current transaction when "Escape" is pressed.
     *
     */
    @Override
    public final void onAction(ActionEvent e) {
        if (transaction != null) {
            // Only the Escape command aborts; Delete and arrow commands routed here are ignored.
            if ("Escape".equals(e.getActionCommand())) {
                abort();
            }
        }
    }

    /**
     * Cancel existing transaction.
     */
    public void abort() {
        if (transaction != null) {
            transaction.cancel();
            transaction = null;
            editor.applyPendingTool();
        }
    }

    @Override
    public void onDrag(MouseEvent e, Point2D editorPoint) {
        if (transaction != null) {
            double x = editorPoint.getX();
            double y = editorPoint.getY();

            if (editor.viewOptions.snapToGrid) {
                x = editor.snapCoordinate(x);
                y = editor.snapCoordinate(y);
            }

            // Do the drag.
            transaction.move((int) x, (int) y);
        }
    }

    @Override
    public void onRelease(MouseEvent event, Point2D editorPoint) {
        if (transaction != null) {
            // commit changes to selected
            transaction.commit();
            // The field is cleared before applyPendingTool so the tool reports idle when the
            // editor switches tools.
            transaction = null;
            // Clear selectionModel
            editor.selectionModel.clear();
            editor.applyPendingTool();
        }
    }
}
