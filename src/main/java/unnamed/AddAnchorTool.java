/*
 * Lets the user drag from an existing element to an instance line to anchor the element to that
 * instance. The first drag() call creates one AddAnchorCommand for the element at the stored
 * canvas index. Every drag highlights the instance under the pointer and moves a provisional
 * anchor to the pointer's x. release() then cancels the command or commits it with the instance as
 * anchor, so it depends on the command that drag() created.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.lsc.AddAnchorCommand;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.LscNode;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;

final class AddAnchorTool extends DragHandler2 {

	/**
	 * Canvas index of the element that gets the new anchor, fixed at construction.
	 */
	private int index;
	private AddAnchorCommand addAnchorCommand;
	private SelectTool editor;

	AddAnchorTool(SelectTool context, int index) {
		super();
		this.editor = context;
		this.index = index;
	}

	@Override
    final void drag(Point2D point) {
		int id = editor.panel.canvas.findElementOfType(point.getX(), point.getY(),
				LscElementKind.INSTANCE);
		editor.panel.canvas.setHighlighted(id);

		// The command is created once and then reused, so all drag steps and the release act on
		// the same command.
		if (addAnchorCommand == null) {
			addAnchorCommand = new AddAnchorCommand(editor.panel.template.getCommandManager(),
					(Element) editor.panel.canvas.getElementObject(index));
		}
		// Handle snapping.
		double x, y;
		x = point.getX();
		y = point.getY();
		if (editor.panel.viewOptions.snapToGrid) {
			x = editor.panel.snapCoordinate(x);
			y = editor.panel.snapCoordinate(y);
		}
		editor.panel.canvas.scrollToVisible(x, y);

		// A null anchor with only the x coordinate keeps a provisional anchor under the pointer; y
		// is used only for scrolling.
		addAnchorCommand.addAnchor(null, (int) x);
	}

	@Override
    final void release(MouseEvent e, Point2D point) {
		int id = editor.panel.canvas.findElementOfType(point.getX(), point.getY(),
				LscElementKind.INSTANCE);
		// A negative id means no instance is under the pointer, so nothing is anchored.
		if (id < 0) {
			addAnchorCommand.cancel();
		} else {
			InstanceLine anchorID = (InstanceLine) editor.panel.canvas.getElementObject(id);
			LscNode temp = (LscNode) addAnchorCommand.getModifiedElement();
			List<InstanceLine> lst = temp.getAnchors();
			// An instance the element is already anchored to is not added twice; the command is
			// cancelled instead.
			if (lst.contains(anchorID)) {
				addAnchorCommand.cancel();
			} else {
				addAnchorCommand.addAnchor(anchorID, 0);
				addAnchorCommand.commit();
			}
		}
	}
}
