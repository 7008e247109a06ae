/*
 * Lets the user drag an element's anchor onto an instance line. Each drag highlights the instance
 * under the pointer and feeds the x coordinate to one ChangeAnchorCommand, which the first drag
 * creates. On release the command is committed with the instance under the pointer, or cancelled
 * if there is none. Release relies on that command, so at least one drag must come before it.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.lsc.ChangeAnchorCommand;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.ViewWorkAround;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

final class ChangeAnchorDrag extends DragHandler2 {
    private int anchorIndex;
    private ChangeAnchorCommand command;
    private SelectTool editor;

    ChangeAnchorDrag(SelectTool editor, int anchorIndex) {
        this.editor = editor;
        this.anchorIndex = anchorIndex;
    }

    @Override
    final void drag(Point2D point) {
        int index = editor.panel.canvas.findElementOfType(point.getX(), point.getY(), LscElementKind.INSTANCE);
        editor.panel.canvas.setHighlighted(index);
        // The command is built once and reused, so every move in one gesture edits the same
        // pending change, which release then commits or cancels once.
        if (this.command == null) {
            this.command = new ChangeAnchorCommand(this.editor.panel.template.getCommandManager(), (Element)this.editor.panel.canvas.getElementObject(this.anchorIndex));
        }

        double x = point.getX();
        double y = point.getY();
        if (this.editor.panel.viewOptions.snapToGrid) {
            x = this.editor.panel.snapCoordinate(x);
            y = this.editor.panel.snapCoordinate(y);
        }

        // Y is snapped only so the scroll follows the pointer. The anchor itself moves
        // horizontally, so only the truncated x is passed on.
        this.editor.panel.canvas.scrollToVisible(x, y);
        this.command.changeAnchor((int)x);
    }

    @Override
    final void release(MouseEvent e, Point2D point) {
        int index = editor.panel.canvas.findElementOfType(point.getX(), point.getY(), LscElementKind.INSTANCE);
        // A negative index means no instance lies under the release point.
        if (index < 0) {
            this.command.cancel();
        } else {
            this.command.setFinalAnchor((InstanceLine)this.editor.panel.canvas.getElementObject(index), (ViewWorkAround)this.editor.panel.canvas);
            this.command.commit();
        }
    }
}
