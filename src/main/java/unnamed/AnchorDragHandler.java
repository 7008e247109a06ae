/*
 * Drags an anchor and removes it from its instance line when the mouse is released. The press
 * point picks the instance line. The first drag builds a RemoveAnchorCommand for the anchor and
 * that line, and later drags only scroll the view. On release the removal is applied through the
 * canvas and committed.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.RemoveAnchorCommand;
import com.talvitec.model.core2.lsc.ViewWorkAround;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

final class AnchorDragHandler extends DragHandler2 {

    private SelectTool owner;
    /**
     * anchorIndex is the pressed element's canvas index; lineIndex is the instance line the canvas
     * search finds under the press point.
     */
    private int anchorIndex, lineIndex;
    private RemoveAnchorCommand command;

    AnchorDragHandler(SelectTool o, int index, Point2D point) {
        owner = o;
        anchorIndex = index;
        lineIndex = owner.panel.canvas.findElementOfType(point.getX(), point.getY(), LscElementKind.INSTANCE);
    }

    @Override
    final void drag(Point2D point) {
        if (command == null) {
            command = new RemoveAnchorCommand(owner.panel.template.getCommandManager(), (Element) owner.panel.canvas.getElementObject(anchorIndex), (InstanceLine) owner.panel.canvas.getElementObject(lineIndex));
        }

        double x = point.getX();
        double y = point.getY();
        if (owner.panel.viewOptions.snapToGrid) {
            x = owner.panel.snapCoordinate(x);
            y = owner.panel.snapCoordinate(y);
        }
        // The snapped point only drives scrolling, and nothing in the model moves until release.
        owner.panel.canvas.scrollToVisible(x, y);
    }

    @Override
    final void release(MouseEvent evt, Point2D pos) {
        command.removeAnchor((ViewWorkAround) owner.panel.canvas);
        command.commit();
    }
}
