/*
 * Draws a new edge in three phases. A click on a location or branch point starts an
 * InsertEdgeCommand from it and attaches a TransitionCancelListener to that source, so removing
 * the source aborts the tool. Moves and drags then highlight valid targets and move the loose end.
 * A release adds a nail, creates a new location or branch point at the point, or connects the edge
 * to a target. After any commit the listener is detached, the transaction is cleared and the
 * pending tool is applied.
 */
package unnamed;

import com.talvitec.model.core2.AbstractLocation;
import com.talvitec.model.core2.BranchPoint;
import com.talvitec.model.core2.InsertEdgeCommand;
import com.talvitec.model.core2.Location;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

final class SelectTransitionTool extends AbstractTool {

    private TemplateEditor owner;
    private TransitionCancelListener listener;

    SelectTransitionTool(TemplateEditor o) {
        super(o);
        owner = o;
    }

    /**
     * This reads the source through transaction, so abort and cancel call it before the superclass
     * handling. listener is cleared even when nothing was attached.
     */
    private void detachListener() {
        if (listener != null && transaction != null) {
            ((InsertEdgeCommand) transaction).getSource().removeListener(listener);
        }
        listener = null;
    }
  @Override
    public final void abort() {
        detachListener();
        super.abort();
    }

    @Override
    public final void cancel() {
        detachListener();
        super.cancel();
    }

    @Override
    public final String getToolName() {
        return "select-transition-tool";
    }

    /**
     * A location is rejected only when it is the edge's own source and no nail has been placed
     * yet, so a self-loop needs at least one nail. A branch point is accepted only when the source
     * is not a branch point. Negative indexes and all other kinds give false.
     */
    private boolean isValidTarget(int index) {
        if (index >= 0) {
            ElementKind kind = ElementKind.class.cast(owner.canvas.getElementType(index));

            switch (kind) {
                case LOCATION:
                    if (!(owner.canvas.getElementObject(index) != ((InsertEdgeCommand) transaction).getSource() || ((InsertEdgeCommand) transaction).hasNails())) {
                        return false;
                    }
                    return true;
                case BRANCH_POINT:
                    if (!(((InsertEdgeCommand) transaction).getSource() instanceof BranchPoint)) {
                        return true;
                    }
            }
        }

        return false;
    }

    private void updateInsertion(Point2D point) {
        int index = owner.canvas.findElementOfEither(point.getX(), point.getY(), ElementKind.LOCATION, ElementKind.BRANCH_POINT);
        // An invalid target clears the highlight with -1, so the previous one does not stay lit.
        if (isValidTarget(index)) {
            owner.canvas.setHighlighted(index);
        } else {
            owner.canvas.setHighlighted(-1);
        }

        double x = point.getX();
        double y = point.getY();
        if (owner.viewOptions.snapToGrid) {
            x = owner.snapCoordinate(x);
            y = owner.snapCoordinate(y);
        }

        // The snapped coordinates are truncated to int before the pending end moves.
        transaction.move((int) x, (int) y);
    }

    @Override
    public final void previewCondition(Point2D point) {
        if (transaction == null) {
            int index = owner.canvas.findElementOfEither(point.getX(), point.getY(), ElementKind.LOCATION, ElementKind.BRANCH_POINT);
            owner.canvas.setHighlighted(index);
        } else {
            updateInsertion(point);
        }
    }

    @Override
    public final void onClick(MouseEvent evt, Point2D point) {
        if (transaction == null) {
            int index = owner.canvas.findElementOfEither(point.getX(), point.getY(), ElementKind.LOCATION, ElementKind.BRANCH_POINT);
            if (index >= 0) {
                AbstractLocation loc = (AbstractLocation) owner.canvas.getElementObject(index);

                double x = point.getX();
                double y = point.getY();
                if (owner.viewOptions.snapToGrid) {
                    x = owner.snapCoordinate(x);
                    y = owner.snapCoordinate(y);
                }
                transaction = new InsertEdgeCommand(loc, (int) x, (int) y);
                listener = new TransitionCancelListener(this);
                loc.addListener(listener);
                owner.canvas.setHighlighted(-1);
            }
        } else if ((evt.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) != 0) {
            // While an edge is pending, only a right-button click does anything, and it aborts the
            // insertion.
            abort();
        }
    }

    @Override
    public final void onDrag(MouseEvent evt, Point2D point) {
        if (transaction != null) {
            updateInsertion(point);
        }
    }

    @Override
    public final void onRelease(MouseEvent evt, Point2D point) {
        if (transaction != null) {
            int index = owner.canvas.findElementOfEither(point.getX(), point.getY(), ElementKind.LOCATION, ElementKind.BRANCH_POINT);
            boolean isClick = owner.isPanTrigger(evt);
            double x = point.getX();
            double y = point.getY();

            if (owner.viewOptions.snapToGrid) {
                x = owner.snapCoordinate(x);
                y = owner.snapCoordinate(y);
            }

            InsertEdgeCommand edge = (InsertEdgeCommand) transaction;

            // With no hit and no isPanTrigger event, the point becomes a nail and the edge stays
            // pending. With that event, a new location is created there, or a branch point when
            // Ctrl is held and the source is a Location.
            if (index == -1 && !isClick) {
                edge.addNail((int) x, (int) y);
                return;
            } else if (index == -1 && isClick) {
                if (evt.isControlDown() && edge.getSource() instanceof Location) {
                    edge.commitBranchPoint((int) x, (int) y);
                } else {
                    edge.commitLocation((int) x, (int) y);
                }
            } else if (isValidTarget(index)) {
                edge.commit((AbstractLocation) owner.canvas.getElementObject(index));
            } else {
                // Over an invalid target, such as the source itself before any nail, the release
                // returns and the edge stays pending.
                return;
            }

            detachListener();
            transaction = null;
            owner.applyPendingTool();
        }
    }
}
