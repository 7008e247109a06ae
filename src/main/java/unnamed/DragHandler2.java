/*
 * Base for drag handlers: drag and release do nothing unless a subclass overrides them.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

class DragHandler2 {

    void drag(Point2D point) {
    }

    void release(MouseEvent evt, Point2D pos) {
    }
}
