/*
 * Lets the user drag one end of a message to another instance line. The fromStart flag chooses
 * which end the ChangeMessageEndCommand moves. Each drag highlights the instance under the pointer
 * only when isValidEnd accepts it, and feeds the x coordinate to the command made on the first
 * drag. Release commits the command with that instance if it is still valid; otherwise it cancels.
 * Release relies on the command the first drag creates.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.lsc.ChangeMessageEndCommand;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.Message;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

final class ChangeMessageEndDrag extends DragHandler2 {
    private int index;
    private ChangeMessageEndCommand command;
    private boolean fromStart = false;
    private SelectTool editor;

    ChangeMessageEndDrag(SelectTool editor, int index, boolean fromStart) {
        this.editor = editor;
        this.index = index;
        this.fromStart = fromStart;
    }

    @Override
    final void drag(Point2D point) {
        int index = editor.panel.canvas.findElementOfType(point.getX(), point.getY(), LscElementKind.INSTANCE);
        // Passing -1 clears the highlight, so an invalid target shows no feedback.
        if (this.isValidEnd(index)) {
            editor.panel.canvas.setHighlighted(index);
        } else {
            editor.panel.canvas.setHighlighted(-1);
        }

        if (this.command == null) {
            this.editor.panel.template.getDocument();
            this.command = new ChangeMessageEndCommand(this.editor.panel.template.getCommandManager(), (Element)this.editor.panel.canvas.getElementObject(this.index), this.fromStart);
        }

        double x = point.getX();
        double y = point.getY();
        if (this.editor.panel.viewOptions.snapToGrid) {
            x = this.editor.panel.snapCoordinate(x);
            y = this.editor.panel.snapCoordinate(y);
        }

        this.editor.panel.canvas.scrollToVisible(x, y);
        // Only the truncated x moves the end; y is snapped only for scrolling.
        this.command.changeEnd((int)x);
    }

    /**
     * Accepts an instance only when the message is missing exactly one end and the candidate is
     * not the end it already has. With no source and target T, any instance but T passes. With
     * source S and no target, any instance but S passes. If both ends are set, no candidate
     * passes. A negative candidate or a non-instance element also fails.
     */
    private boolean isValidEnd(int candidate) {
        if (candidate >= 0) {
            Message message = (Message)this.editor.panel.canvas.getElementObject(this.index);
            LscElementKind kind = (LscElementKind)LscElementKind.class.cast(editor.panel.canvas.getElementType(candidate));
            if (kind == LscElementKind.INSTANCE) {
                if (message.getSource() == null) {
                    if (this.editor.panel.canvas.getElementObject(candidate) != message.getTarget()) {
                        return true;
                    }
                } else if (message.getTarget() == null) {
                    if (this.editor.panel.canvas.getElementObject(candidate) != message.getSource()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    final void release(MouseEvent e, Point2D point) {
        int index = editor.panel.canvas.findElementOfType(point.getX(), point.getY(), LscElementKind.INSTANCE);
        // Validity is checked again at release because the pointer may have ended on an instance
        // that drag never accepted.
        if (index >= 0 && this.isValidEnd(index)) {
            this.command.setFinalEnd((InstanceLine)this.editor.panel.canvas.getElementObject(index));
            this.command.commit();
        } else {
            this.command.cancel();
        }
    }
}
