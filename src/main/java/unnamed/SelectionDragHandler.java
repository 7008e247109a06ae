/*
 * Moves the selected elements with the pointer and keeps the grabbed element under it. The press
 * sets the grab offset, and the first drag gathers the selection into a command through
 * createCommand. Each drag then moves by the change in the grabbed element's position through
 * moveBy, and release commits. Subclasses replace these two hooks to limit or redirect the move.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.TranslationCommand;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

class SelectionDragHandler extends DragHandler2 {

    protected Element element;
    private SelectTool owner;
    protected double offsetX, offsetY;
    protected TranslationCommand command;

    SelectionDragHandler(SelectTool o, int index, Point2D point) {
        owner = o;
        element = (Element) owner.panel.canvas.getElementObject(index);

        // The offset is the press point minus the element's position: pressing at (130, 75) on an
        // element at (100, 50) gives (30, 25).
        offsetX = point.getX();
        offsetY = point.getY();
        offsetX -= (Integer) element.getPropertyValue("x");
        offsetY -= (Integer) element.getPropertyValue("y");
    }

    @Override
    final void drag(Point2D point) {
        if (command == null) {
            ArrayList<Element> elements = new ArrayList<Element>();
            for (int i = 0, count = owner.panel.canvas.elements.count; i < count; i++) {
                Element el = (Element) owner.panel.canvas.getElementObject(i);
                // Only selected elements that have both x and y properties are moved.
                if (owner.panel.selectionModel.isSelected(i) && el.getPropertyValue("x") != null && el.getPropertyValue("y") != null) {
                    elements.add(el);
                }
            }

            createCommand(elements);
        }

        double x = point.getX() - offsetX;
        double y = point.getY() - offsetY;
        if (owner.panel.viewOptions.snapToGrid) {
            x = (int) owner.panel.snapCoordinate(x);
            y = (int) owner.panel.snapCoordinate(y);
        }
        owner.panel.canvas.scrollToVisible(x, y);

        // With offset (30, 25), a pointer at (145, 75) gives the position (115, 50), so an element
        // still at (100, 50) moves by (15, 0). A zero delta skips the move.
        int deltaX = (int) x - ((Integer) element.getPropertyValue("x"));
        int deltaY = (int) y - ((Integer) element.getPropertyValue("y"));
        if (deltaX != 0 || deltaY != 0) {
            moveBy(deltaX, deltaY);
        }
    }

    @Override
    void release(MouseEvent evt, Point2D pos) {
        command.commit();
    }

    protected void createCommand(ArrayList<Element> elements) {
        command = new TranslationCommand(owner.panel.template.getCommandManager(), elements);
    }

    protected void moveBy(int dx, int dy) {
        command.move(dx, dy);
    }
}
