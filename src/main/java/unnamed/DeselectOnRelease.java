/*
 * On release, removes the element at the stored index from the selection model; drags do nothing.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

final class DeselectOnRelease extends DragHandler2 {
    private int index;
    private SelectTool editor;

    DeselectOnRelease(SelectTool editor, int index) {
        this.editor = editor;
        this.index = index;
    }

    @Override
    final void release(MouseEvent e, Point2D point) {
        // The index was fixed at construction, so the element under the pointer at release does
        // not matter.
        this.editor.panel.selectionModel.setSelected(this.index, false);
    }
}
