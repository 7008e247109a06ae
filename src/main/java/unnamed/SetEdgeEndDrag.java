/*
 * Lets the user drag the start or end of an edge. Over a location or branch point the end attaches
 * to it; over empty space the end becomes a nail that later drags move. The first drag creates a
 * SetSourceCommand or SetTargetCommand depending on which end was grabbed, and release commits it.
 * The tracked index follows the grabbed end as it changes between node and nail, so highlighting
 * stays on it.
 */
package unnamed;

import com.talvitec.model.core2.AbstractLocation;
import com.talvitec.model.core2.BranchPoint;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Nail;
import com.talvitec.model.core2.SetEndPointCommand;
import com.talvitec.model.core2.SetSourceCommand;
import com.talvitec.model.core2.SetTargetCommand;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

final class SetEdgeEndDrag extends DragHandler2 {
    private int index;
    private ElementKind endType;
    private Edge edge;
    private SetEndPointCommand command;
    private boolean wasConnected;
    private SelectTool editor;

    SetEdgeEndDrag(SelectTool editor, int index) {
        this.editor = editor;
        this.index = index;
        // The grabbed element's kind decides the end: START picks the source, and anything else
        // picks the target.
        this.endType = (ElementKind)ElementKind.class.cast(editor.panel.canvas.getElementType(this.index));
        this.edge = (Edge)editor.panel.canvas.getElementObject(this.index);
        // Recorded once before any change, so the rejection rules judge the edge as it was when
        // the drag began.
        this.wasConnected = this.edge.getFirst() != null;
    }

    @Override
    final void drag(Point2D point) {
        if (this.command == null) {
            Edge e = (Edge)this.editor.panel.canvas.getElementObject(this.index);
            if (this.endType == ElementKind.START) {
                this.command = new SetSourceCommand(this.editor.panel.template.getCommandManager(), e);
            } else {
                this.command = new SetTargetCommand(this.editor.panel.template.getCommandManager(), e);
            }
        }

        double x = point.getX();
        double y = point.getY();
        if (this.editor.panel.viewOptions.snapToGrid) {
            x = this.editor.panel.snapCoordinate(x);
            y = this.editor.panel.snapCoordinate(y);
        }

        this.editor.panel.canvas.scrollToVisible(x, y);
        int index = editor.panel.canvas.findElementOfEither(x, y, ElementKind.LOCATION, ElementKind.BRANCH_POINT);
        AbstractLocation otherNode;
        if (index >= 0) {
            otherNode = (AbstractLocation)this.editor.panel.canvas.getElementObject(index);
            // Reject ends that would make the edge a self-loop without nails or mix locations with branch points.
            if ((this.endType == ElementKind.START && this.edge.getTarget() == otherNode || this.endType == ElementKind.END && this.edge.getSource() == otherNode) && !this.wasConnected) {
                return;
            }
            if (this.endType == ElementKind.START) {
                // The source may not switch between a location and a branch point.
                if (this.edge.getSource() instanceof Location && otherNode instanceof BranchPoint || this.edge.getSource() instanceof BranchPoint && otherNode instanceof Location) {
                    return;
                }
            } else if (this.endType == ElementKind.END && otherNode instanceof BranchPoint && this.edge.getSource() instanceof BranchPoint) {
                return;
            }

            this.command.setEndPoint(otherNode);
            // The end is looked up again because attaching it may give it a new index.
            this.index = this.editor.panel.canvas.indexOf(this.edge, this.endType);
            this.editor.panel.canvas.setHighlighted(this.index);
        } else if (!this.editor.panel.canvas.getElementType(this.index).equals(ElementKind.NAIL)) {
            Nail nail = this.command.convertToNail((int)x, (int)y);
            this.index = this.editor.panel.canvas.indexOf(nail, ElementKind.NAIL);
            this.editor.panel.canvas.setHighlighted(this.index);
        } else {
            this.command.moveNailTo((int)x, (int)y);
        }

    }

    @Override
    final void release(MouseEvent e, Point2D point) {
        this.command.commit();
    }
}
