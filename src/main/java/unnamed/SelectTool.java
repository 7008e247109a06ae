package unnamed;

import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Nail;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.TranslationCommand;
import com.talvitec.model.core2.lsc.AnchoredNode;
import com.talvitec.model.core2.lsc.Condition;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.Message;
import com.talvitec.model.core2.lsc.Update;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The select tool. A press on empty space starts a rubber band; a press on an element selects it
 * (Shift adds to the selection) and a drag then moves the selection, or reshapes the element
 * (edge ends, message ends, anchors, the foot of the instance lines). A click without a drag on a
 * selected element selects it alone, with Shift deselects it. A double click opens the element's
 * editor, the right button its popup menu.
 */
final class SelectTool extends EditableItem {
	final EditorPanel2 panel;
	/** The handler for a drag of the current press, and the one for a release without a drag. */
	private DragHandler2 drag, click;
	private boolean dragged;

	SelectTool(EditorPanel2 panel) {
		this.panel = panel;
	}

	@Override
	public String getToolName() {
		return "select-select-tool";
	}

	@Override
	public boolean isIdle() {
		return drag == null && click == null;
	}

	@Override
	public void cancel() {
		drag = click = null;
	}

	@Override
	public void clearSelection() {
		panel.selectionModel.clear();
	}

	/** Selects the element at index; with parts, also its labels and the edges among the selection. */
	void setSelected(int index, boolean parts) {
		setInstanceSelected(index, true);
		if (parts) {
			((Element) panel.canvas.getElementObject(index)).acceptSafe(new InstanceSelector(this));
		}
	}

	void setInstanceSelected(int index, boolean selected) {
		panel.selectionModel.setSelected(index, selected);
	}

	@Override
	public void onAction(ActionEvent e) {
		String command = e.getActionCommand();
		if ("Delete".equals(command)) {
			panel.cut();
		} else if ("Escape".equals(command)) {
			clearSelection();
		} else if (panel.template != null) {
			// Shift+arrow moves the selection a snap step, with Ctrl one unit.
			int step = (e.getModifiers() & ActionEvent.CTRL_MASK) != 0 ? 1 : (int) Math.max(1, panel.getGridSize());
			int dx = "Left".equals(command) ? -step : "Right".equals(command) ? step : 0;
			int dy = "Up".equals(command) ? -step : "Down".equals(command) ? step : 0;
			ArrayList<Element> moved = new ArrayList<>();
			for (int i = 0; i < panel.canvas.elements.count; i++) {
				Element el = (Element) panel.canvas.getElementObject(i);
				if (panel.selectionModel.isSelected(i) && el.getPropertyValue("x") != null && el.getPropertyValue("y") != null) {
					moved.add(el);
				}
			}
			if ((dx != 0 || dy != 0) && !moved.isEmpty()) {
				TranslationCommand translation = new TranslationCommand(panel.template.getCommandManager(), moved);
				translation.move(dx, dy);
				translation.commit();
			}
		}
	}

	@Override
	public void onClick(MouseEvent e, Point2D p) {
		cancel();
		if (p == null || panel.template == null) {
			return;
		}
		int index = panel.canvas.findElementAt(p.getX(), p.getY());
		if (SwingUtilities.isRightMouseButton(e)) {
			if (index >= 0) {
				if (!panel.selectionModel.isSelected(index)) {
					clearSelection();
					setSelected(index, true);
				}
				showPopup(e, index);
			}
			return;
		}
		if (!SwingUtilities.isLeftMouseButton(e)) {
			return;
		}
		dragged = false;
		if (index < 0) {
			if (!e.isShiftDown()) {
				clearSelection();
			}
			drag = new RubberBandSelect(this, p);
			return;
		}
		if (panel.selectionModel.isSelected(index)) {
			click = e.isShiftDown() ? new DeselectOnRelease(this, index) : new SelectToggleOnRelease(this, index);
		} else {
			if (!e.isShiftDown()) {
				clearSelection();
			}
			setSelected(index, true);
		}
		drag = dragHandler(index, p, e);
	}

	/** The handler that a drag starting on the element at index gets. */
	private DragHandler2 dragHandler(int index, Point2D p, MouseEvent e) {
		Object element = panel.canvas.getElementObject(index);
		Enum<?> kind = panel.canvas.getElementType(index);
		if (kind == ElementKind.START || kind == ElementKind.END) {
			return new SetEdgeEndDrag(this, index);
		} else if (kind == ElementKind.TRANSITION) {
			return null;
		} else if (kind == LscElementKind.INSTANCE) {
			Integer length = ((InstanceLine) element).getLength();
			// The foot of the line sets the length of the chart.
			return p.getY() >= 10 + (length == null ? 210 : length) ? new SetLengthDrag(this, index) : new XDragHandler(this, index, p);
		} else if (kind == LscElementKind.MESSAGE) {
			Message m = (Message) element;
			boolean fromStart = m.getSource() != null && (m.getTarget() == null || Math.abs(p.getX() - m.getSource().getX()) < Math.abs(p.getX() - m.getTarget().getX()));
			return new ChangeMessageEndDrag(this, index, fromStart);
		} else if (kind == LscElementKind.MESSAGELABEL) {
			return new MessageDragHandler(this, index, p);
		} else if (kind == LscElementKind.CONDITION || kind == LscElementKind.UPDATE) {
			// The anchor handles sit on the instance lines at the node's y.
			boolean onHandle = Math.abs(p.getY() - ((AnchoredNode) element).getY()) <= 4
					&& panel.canvas.findElementOfType(p.getX(), p.getY(), LscElementKind.INSTANCE) >= 0;
			if (kind == LscElementKind.UPDATE) {
				return onHandle ? new ChangeAnchorDrag(this, index) : new YDragHandler(this, index, p);
			}
			return e.isControlDown() ? new AddAnchorTool(this, index) : onHandle ? new AnchorDragHandler(this, index, p) : new YDragHandler(this, index, p);
		} else if (kind == LscElementKind.PRECHART) {
			return new YDragHandler(this, index, p);
		}
		return new SelectionDragHandler(this, index, p);
	}

	@Override
	public void onDrag(MouseEvent e, Point2D p) {
		if (drag != null && p != null) {
			dragged = true;
			drag.drag(p);
		}
	}

	@Override
	public void onRelease(MouseEvent e, Point2D p) {
		// Most handlers create their command on the first drag, so only a dragged one is released.
		DragHandler2 handler = dragged ? drag : click;
		if (handler != null && p != null) {
			handler.release(e, p);
		}
		panel.canvas.setHighlighted(-1);
		cancel();
	}

	@Override
	public void onClicked(MouseEvent e, Point2D p) {
		if (p != null && e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
			int index = panel.canvas.findElementAt(p.getX(), p.getY());
			if (index >= 0) {
				edit((Element) panel.canvas.getElementObject(index));
			}
		}
	}

	/** Opens the editor of the element, or of the location, edge or LSC node a label or nail belongs to. */
	private void edit(Element element) {
		Element el = element instanceof Property || element instanceof Nail ? element.getParent() : element;
		JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(panel);
		EditorDialog dialog = el instanceof Location ? new LocationEditorDialog(frame, el)
				: el instanceof Edge ? new EdgeEditor(frame, el)
				: el instanceof InstanceLine ? new InstanceLineEditor(frame, el)
				: el instanceof Message ? new MessageEditor(frame, el)
				: el instanceof Condition ? new ConditionEditor(frame, el, "Edit Condition")
				: el instanceof Update ? new UpdateEditor(frame, el, "Edit Update") : null;
		if (dialog != null) {
			dialog.setLocationRelativeTo(frame);
			dialog.setVisible(true);
		}
	}

	private void delete(Iterable<Element> elements) {
		NodeCommandBuilder builder = new NodeCommandBuilder();
		elements.forEach(builder::add);
		panel.template.getCommandManager().execute(builder.build(panel.template));
		clearSelection();
	}

	/** Shows the popup menu of the selected elements of the kind at index. */
	private void showPopup(MouseEvent e, int index) {
		Enum<?> kind = panel.canvas.getElementType(index);
		boolean edgePart = kind == ElementKind.TRANSITION || kind == ElementKind.NAIL || kind == ElementKind.START || kind == ElementKind.END;
		boolean messagePart = kind == LscElementKind.MESSAGE || kind == LscElementKind.MESSAGELABEL;
		Set<Element> selected = new LinkedHashSet<>();
		for (int i = 0; i < panel.canvas.elements.count; i++) {
			if (panel.selectionModel.isSelected(i) && panel.canvas.getElementType(i) == kind) {
				Element el = (Element) panel.canvas.getElementObject(i);
				selected.add(edgePart || messagePart ? (el instanceof Nail || el instanceof Property ? el.getParent() : el) : el);
			}
		}
		List<Element> list = new ArrayList<>(selected);
		ElementPopupMenu menu;
		if (kind == ElementKind.LOCATION) {
			menu = new LocationPopupMenu(list, this::edit, this::delete);
		} else if (edgePart) {
			menu = new EdgePopupMenu(list, this::edit, this::delete);
		} else if (kind == ElementKind.BRANCH_POINT) {
			menu = new GenericPopupMenu(list, TooltipFactory.bundle, "ptec_", this::delete);
		} else if (kind == LscElementKind.INSTANCE) {
			menu = new InstancePopupMenu(list, this::edit, this::delete);
		} else if (messagePart) {
			menu = new MessagePopupMenu(list, this::edit, this::delete);
		} else if (kind == LscElementKind.CONDITION) {
			menu = new ConditionPopupMenu(list, this::edit, this::delete);
		} else if (kind == LscElementKind.UPDATE) {
			menu = new UpdatePopupMenu(list, this::edit, this::delete);
		} else if (kind == LscElementKind.PRECHART) {
			menu = new PrechartPopupMenu(list, this::edit, this::delete);
		} else if (list.get(0) instanceof Property) {
			menu = new EditDeleteMenu(list, TooltipFactory.bundle, this::edit, this::delete);
		} else {
			return;
		}
		menu.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
	}
}
