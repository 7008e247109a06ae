/*
 * Resizes an element vertically by dragging. The first drag creates a SetLengthCommand, each drag
 * resizes it from the pointer's y, and release commits it. Release relies on the command that the
 * first drag creates.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.lsc.SetLengthCommand;
import com.talvitec.model.core2.lsc.ViewWorkAround;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

final class SetLengthDrag extends DragHandler2 {
    private int index;
    private SetLengthCommand command;
    private SelectTool editor;

    SetLengthDrag(SelectTool editor, int index) {
        this.editor = editor;
        this.index = index;
    }

    @Override
    final void drag(Point2D point) {
        if (this.command == null) {
            this.command = new SetLengthCommand(this.editor.panel.template.getCommandManager(), (Element)this.editor.panel.canvas.getElementObject(this.index), (ViewWorkAround)this.editor.panel.canvas);
        }

        double x = point.getX();
        double y = point.getY();
        if (this.editor.panel.viewOptions.snapToGrid) {
            x = this.editor.panel.snapCoordinate(x);
            y = this.editor.panel.snapCoordinate(y);
        }

        this.editor.panel.canvas.scrollToVisible(x, y);
        // The length is the truncated y minus 12, so pointer y 212 gives 200. X is snapped only to
        // keep scrolling in step.
        this.command.resize((int)y - 10 - 2);
    }

    @Override
    final void release(MouseEvent e, Point2D point) {
        this.command.commit();
    }
}
