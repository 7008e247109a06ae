/*
 * Tool that draws a message between two instance lines of an LSC template. A click on an instance,
 * condition or update inside the drawing area starts an InsertMessageCommand. It starts from that
 * instance, or from the anchor of the condition or update, in which case it also takes that node's
 * y. While the command is open, hover and drag move the message along x, align its y with a
 * condition or update under the pointer, and highlight valid targets. Release commits the message
 * when the target differs from the source, or cancels it. The inherited transaction field holds
 * the command from the first click until release or a right click.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.lsc.AnchoredNode;
import com.talvitec.model.core2.lsc.InsertMessageCommand;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.core2.lsc.Message;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public final class MessageTool extends AbstractTool {

	private LscEditorHandler editor;

	public MessageTool(LscEditorHandler editorPanel) {
		super(editorPanel);
		editor = editorPanel;

	}

	@Override
	public final String getToolName() {
		return "select-message-tool";
	}

	/**
	 * A target is valid only if the index is non-negative and the element does not belong to the
	 * message source. An instance must not be the source itself, and a condition or update must
	 * not be anchored to it. Any other kind is invalid.
	 */
	private boolean isValidTarget(int index) {
		if (index < 0)
			return false;

		// Class.cast throws ClassCastException if the element type is not an LscElementKind.
		LscElementKind k = (LscElementKind) LscElementKind.class
				.cast(editor.canvas.getElementType(index));

		if (k == LscElementKind.INSTANCE) {
			// Can't draw from self
			if (editor.canvas.getElementObject(index) != ((InsertMessageCommand) super.transaction)
					.getSource()) {
				return true;
			}
		} else if (k == LscElementKind.CONDITION || k == LscElementKind.UPDATE) {
			// Can't draw from self
			if (((AnchoredNode) editor.canvas.getElementObject(index)).getAnchor() != ((InsertMessageCommand) super.transaction)
					.getSource()) {
				return true;
			}
		}

		return false;
	}

	private void moveMessage(Point2D p) {
		int id = editor.canvas.findElementOfTypes(p.getX(), p.getY(), LscElementKind.UPDATE,
				LscElementKind.CONDITION, LscElementKind.INSTANCE);

		if (isValidTarget(id)) {
			editor.canvas.setHighlighted(id);
		} else {
			// -1 clears any highlight when the element under the pointer is not a valid target.
			editor.canvas.setHighlighted(-1);
		}

		double x = p.getX();
		double y = p.getY();

		if (editor.viewOptions.snapToGrid) {
			x = editor.snapCoordinate(x);
			y = editor.snapCoordinate(y);
		}

		((InsertMessageCommand) super.transaction).move((int) x);
	}

	/**
	 * True when the pointer is below both 30 and the message's current y, and not past the
	 * template length minus 10. For example, with length 500 and message y 120, y = 200 gives
	 * true, while y = 100 and y = 495 give false.
	 */
	private boolean isBelowHeader(Point2D p) {
		if (p.getY() > 10 + ((LscTemplate) editor.canvas.template).getLength()
				- 20) // Don't process points below the nodes
			return false;
		else if (p.getY() > Math.max(30, ((InsertMessageCommand) super.transaction)
				.getElement().getY()))
			return true;
		return false;
	}

	/**
	 * True for 30 <= y <= length - 10; with length 500 that is y from 30 to 490.
	 */
	private boolean isInsideArea(Point2D p) {
		if (p.getY() < 30.0) // Don't process points up in the
												// header
			return false;
		else if (p.getY() <= 10 + ((LscTemplate) editor.canvas.template).getLength()
				- 20) // Don't process points below the nodes
			return true;
		return false;
	}

	@Override
	public final void previewCondition(Point2D p) {
		// With no message under way, hovering only highlights a possible source and clears the
		// highlight outside the drawing area.
		if (super.transaction == null) {
			if (!isInsideArea(p)) {
				editor.canvas.setHighlighted(-1);
				return;
			}

			int id = editor.canvas.findElementOfTypes(p.getX(), p.getY(),
					LscElementKind.UPDATE, LscElementKind.CONDITION, LscElementKind.INSTANCE);
			editor.canvas.setHighlighted(id);
		} else {
			// With a message under way, the preview follows the pointer only inside the band that
			// isBelowHeader accepts.
			if (isBelowHeader(p)) {
				moveMessage(p);
			}
		}
	}

	@Override
	public final void onClick(MouseEvent e, Point2D p) {
		if (!isInsideArea(p)) {
			return;
		}

		if (super.transaction == null) {
			int id = editor.canvas.findElementOfTypes(p.getX(), p.getY(), LscElementKind.UPDATE,
					LscElementKind.CONDITION, LscElementKind.INSTANCE);

			// A click that hits no instance, condition or update starts nothing.
			if (id >= 0) {

				InstanceLine source;

				double x = p.getX();
				double y = p.getY();
				// Snap to grid
				if (editor.viewOptions.snapToGrid) {
					x = editor.snapCoordinate(x);
					y = editor.snapCoordinate(y);

				}
				// An instance line is its own source. For a condition or update, the source is its
				// anchor, and the message takes the node's "y" property so both share a row.
				if (editor.canvas.getElementObject(id) instanceof InstanceLine) {
					source = (InstanceLine) editor.canvas.getElementObject(id);
				} else {
					source = ((AnchoredNode) editor.canvas.getElementObject(id))
							.getAnchor();
					y = ((Integer) ((Element) editor.canvas.getElementObject(id))
							.getPropertyValue("y")).intValue();

				}

				// Create message
				Message m = ((LscTemplate) editor.template).createMessage();
				m.setProperty("y", (int) y);
				m.setProperty("x", (int) x);
				// The command is kept in the inherited transaction field; later calls cast it back
				// to InsertMessageCommand.
				super.transaction = new InsertMessageCommand(source, m);

				editor.canvas.setHighlighted(id);
			}
		} else { // Transaction != null
			// A click made while the right button is held cancels the open message and leaves the
			// tool.
			if ((e.getModifiersEx() & InputEvent.BUTTON3_DOWN_MASK) != 0) {
				super.transaction.cancel();
				super.transaction = null;
				editor.endCurrentTool();
			}
		}
	}

	@Override
	public final void onDrag(MouseEvent e, Point2D p) {
		if (super.transaction != null) {
			if (isBelowHeader(p)) {
				moveMessage(p);
			}

			// Align the message with a condition or update under the cursor
			int id = editor.canvas.findElementOfEither(p.getX(), p.getY(),
					LscElementKind.UPDATE, LscElementKind.CONDITION);
			if (id >= 0) {
				((InsertMessageCommand) super.transaction)
						.moveY(((Element) editor.canvas.getElementObject(id)).getY());
			}
		}
	}

	@Override
	public final void onRelease(MouseEvent e, Point2D p) {
		if (super.transaction != null) {
			int id = editor.canvas.findElementOfTypes(p.getX(), p.getY(), LscElementKind.UPDATE,
					LscElementKind.CONDITION, LscElementKind.INSTANCE);

			double x = p.getX();
			double y = p.getY();

			if (editor.viewOptions.snapToGrid) {
				x = editor.snapCoordinate(x);
				y = editor.snapCoordinate(y);
			}

			if (id >= 0) {

				// An invalid target returns without cancelling, so the transaction stays open and
				// the tool stays active.
				if (!isValidTarget(id))
					return;
				InstanceLine target;
				if (editor.canvas.getElementObject(id) instanceof InstanceLine) {
					target = (InstanceLine) editor.canvas.getElementObject(id);
				} else {
					target = ((AnchoredNode) editor.canvas.getElementObject(id)).getAnchor();
				}
				((InsertMessageCommand) super.transaction).setTarget(target);
				Message m = (Message) super.transaction.getModifiedElement();
				// A message whose target equals its source is cancelled, not committed.
				if (m.getTarget() != m.getSource()) {
					super.transaction.commit();
				} else {
					super.transaction.cancel();
				}
			} else {
				super.transaction.cancel();
			}
			// After both commit and cancel, the field is cleared and the tool ends.
			super.transaction = null;
			editor.endCurrentTool();
		}
	}
}
