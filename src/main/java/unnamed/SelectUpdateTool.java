/*
 * Builds an Update inside an InsertAnchoredNodeCommand held in transaction. A press sets it, and
 * the next release or a right-button click clears it. Only the vertical position comes from the
 * pointer, snapped when the grid option is on. The command is built on an instance line, and a
 * condition only adds an anchor link. Each finished or cancelled insertion applies the owner's
 * pending tool.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.lsc.AnchoredNode;
import com.talvitec.model.core2.lsc.Condition;
import com.talvitec.model.core2.lsc.InsertAnchoredNodeCommand;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.core2.lsc.Update;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Places an Update on an instance line or a condition. The press creates a pending insertion. A
 * release over an update, condition or instance line commits it, and a release anywhere else cancels it.
 */
public final class SelectUpdateTool extends AbstractTool {

    private LscEditorHandler owner;

    public SelectUpdateTool(LscEditorHandler o) {
        super(o);
        owner = o;
    }

    @Override
    public final String getToolName() {
        return "select-update-tool";
    }

    @Override
    public final void onClick(MouseEvent evt, Point2D point) {
        if (transaction == null) {
            int index = owner.canvas.findElementOfEither(point.getX(), point.getY(), LscElementKind.CONDITION, LscElementKind.INSTANCE);
            if (index >= 0) {
                Element target = (Element) owner.canvas.getElementObject(index);

                double y = point.getY();
                if (owner.viewOptions.snapToGrid) {
                    y = owner.snapCoordinate(y);
                }

                // A press on an instance line leaves condition null. A press on a condition
                // anchors the update to it and puts it on the instance line that
                // findNearestInstanceLine picks for the press point.
                Condition condition = null;
                InstanceLine instanceLine;
                if (target instanceof InstanceLine) {
                    instanceLine = (InstanceLine) target;
                } else {
                    instanceLine = owner.findNearestInstanceLine((AnchoredNode) target, point);
                    condition = (Condition) target;
                }

                Update update = ((LscTemplate) owner.template).createUpdate();
                update.setAnchoredToCondition(condition);
                update.setProperty("y", (int) y);
                transaction = new InsertAnchoredNodeCommand(instanceLine, update);
                // The hit element stays highlighted while the insertion is pending.
                owner.canvas.setHighlighted(index);
            }
        } else if ((evt.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) != 0) {
            // A right-button click while an insertion is pending cancels it instead of starting
            // another.
            transaction.cancel();
            transaction = null;
            owner.applyPendingTool();
        }
    }

    @Override
    public final void previewCondition(Point2D point) {
        // Highlights the condition or instance line under the pointer, whether or not an insertion
        // is pending.
        int index = owner.canvas.findElementOfEither(point.getX(), point.getY(), LscElementKind.CONDITION, LscElementKind.INSTANCE);
        owner.canvas.setHighlighted(index);
    }

    @Override
    public final void onRelease(MouseEvent evt, Point2D point) {
        if (transaction != null) {
            // The release test looks for UPDATE and INSTANCE kinds, then for CONDITION as at press.
            int index = owner.canvas.findElementOfEither(point.getX(), point.getY(), LscElementKind.UPDATE, LscElementKind.INSTANCE);
            if (index < 0) {
                index = owner.canvas.findElementOfEither(point.getX(), point.getY(), LscElementKind.CONDITION, LscElementKind.INSTANCE);
            }
            if (index >= 0) {
                transaction.commit();
            } else {
                transaction.cancel();
            }

            // After either a commit or a cancel the transaction is cleared here, so the next press
            // starts a fresh update.
            transaction = null;
            owner.applyPendingTool();
        }
    }
}
