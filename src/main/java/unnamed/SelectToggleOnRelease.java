/*
 * On release, clears the whole selection and then passes the stored index to the tool, with the
 * second argument false when Shift is held.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

final class SelectToggleOnRelease extends DragHandler2 {
    private int index;
    private SelectTool editor;

    SelectToggleOnRelease(SelectTool editor, int index) {
        this.editor = editor;
        this.index = index;
    }

    @Override
    final void release(MouseEvent e, Point2D point) {
        this.editor.panel.selectionModel.clear();
        this.editor.setSelected(this.index, !e.isShiftDown());
    }
}
