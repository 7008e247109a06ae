package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * A tool of a diagram editor. The editor passes it the mouse and key events of its canvas, with
 * the points in model coordinates.
 */
public abstract class EditableItem {

	/** The name the tool is activated by, such as "select-select-tool". */
	public abstract String getToolName();

	/** True while nothing is in progress. */
	public abstract boolean isIdle();

	/** An idle tool has nothing to abort, so undo goes to the model instead. */
	public boolean isLocked() {
		return isIdle();
	}

	/** "Delete", "Escape" and the arrow directions. */
	public abstract void onAction(ActionEvent e);

	public void onClick(MouseEvent e, Point2D p) {
	}

	public void onClicked(MouseEvent e, Point2D p) {
	}

	public void onDrag(MouseEvent e, Point2D p) {
	}

	public void onRelease(MouseEvent e, Point2D p) {
	}

	public void onExit() {
	}

	public void previewCondition(Point2D p) {
	}

	/** Drops what is in progress; the editor then goes back to its pending tool. */
	public void end() {
		cancel();
	}

	public abstract void cancel();

	public abstract void clearSelection();
}
