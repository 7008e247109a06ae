/*
 * Drives the diagram editor of a new model with synthetic mouse and key events, its popup menu and
 * its editor dialogs, then checks the template's nodes and their flags and labels. The helpers
 * convert model coordinates to canvas pixels, find components by their layout names, and list a
 * template's nodes in linked order. Canvas actions run inside onEdt blocks. The dialog handler is
 * installed before the double-clicks, so each modal editor that a double-click opens is filled in
 * and confirmed by the handler.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Template;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The toolbar tools, the popup menu and the editor dialogs draw and edit an automaton. */
class DrawAutomataTest {
	/** Starts the program on a new model and returns the diagram editor showing its template. */
	static TemplateEditor newModel() throws Exception {
		MainWindow w = TalvitecApp.start();
		TalvitecApp.leaveNewModel();
		TalvitecApp.waitFor(10, () -> w.editorTab.diagramView.template != null);
		return w.editorTab.diagramView;
	}

	/** Sends a mouse event to the canvas at the model point (button 1 or 3). */
	static void mouse(EditorPanel2 ed, int id, double x, double y, int button, int clicks) {
		// Model points pass through the canvas view transform, so they hit the same element
		// whatever the zoom or scroll. The result is rounded to whole pixels.
		Point2D p = ed.canvas.viewTransform.transform(new Point2D.Double(x, y), null);
		// Only press events carry a button-down mask, BUTTON3 for the right button and BUTTON1
		// otherwise; release and click events get no modifiers.
		int mods = id == MouseEvent.MOUSE_PRESSED ? (button == 3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK) : 0;
		ed.canvas.dispatchEvent(new MouseEvent(ed.canvas, id, 0, mods, (int) Math.round(p.getX()), (int) Math.round(p.getY()), clicks, false, button));
	}

	static void click(EditorPanel2 ed, double x, double y, int button) {
		mouse(ed, MouseEvent.MOUSE_PRESSED, x, y, button, 1);
		mouse(ed, MouseEvent.MOUSE_RELEASED, x, y, button, 1);
	}

	/** Double-clicks with the select tool, which opens the element's editor dialog. */
	static void doubleClick(EditorPanel2 ed, double x, double y) {
		mouse(ed, MouseEvent.MOUSE_CLICKED, x, y, 1, 2);
	}

	/** Right-clicks the element and clicks the popup menu's item with the action command. */
	static void popup(EditorPanel2 ed, double x, double y, String command) {
		click(ed, x, y, 3);
		// The right-click opens the popup, which is the first entry of the menu selection path.
		// Clearing the path closes the menu before the item is clicked.
		JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		MenuSelectionManager.defaultManager().clearSelectedPath();
		JMenuItem item = ViewSettingsTest.item(menu, null, command);
		if (item == null)
			throw new AssertionError("no item " + command);
		item.doClick();
	}

	/** The component that the layout names so. */
	static Component named(Container c, String name) {
		for (Component child : c.getComponents()) {
			if (name.equals(child.getName()))
				return child;
			// The search is depth first. A match inside a child container is found by calling
			// named a second time, which repeats that subtree's search.
			if (child instanceof Container cc && named(cc, name) != null)
				return named(cc, name);
		}
		return null;
	}

	static List<Node> children(Template t) {
		List<Node> nodes = new ArrayList<>();
		// Nodes form a linked list from getFirst through getNext. The test finds new nodes by
		// position in this list: index 1 is the added location, index 2 the edge.
		for (Node n = t.getFirst(); n != null; n = n.getNext())
			nodes.add(n);
		return nodes;
	}

	@AfterEach
	void leaveNewModel() throws Exception {
		TalvitecApp.leaveNewModel();
	}

	@Test
	void toolsPopupAndDialogsEditTheTemplate() throws Exception {
		TemplateEditor ed = newModel();
		MainWindow w = TalvitecApp.window;
		Template t = (Template) ed.template;
		Location a = (Location) t.getFirst();
		// The version is read before any edit, so a different version afterwards shows that the
		// drawing modified the document.
		String version = TalvitecApp.onEdt(() -> w.getDocument().getVersion());
		TalvitecApp.onEdt(() -> {
			w.locationToolAction.actionPerformed(null);
			click(ed, 200, 100, 1);
			Location b = (Location) children(t).get(1);
			assertEquals(200, b.getX());
			w.transitionToolAction.actionPerformed(null);
			// Under the transition tool, a click on a at (0, 0) and then one on b at (200, 100)
			// draw an edge from a to b.
			click(ed, 0, 0, 1);
			click(ed, 200, 100, 1);
			Edge edge = (Edge) children(t).get(2);
			assertEquals(a, edge.getSource());
			assertEquals(b, edge.getTarget());
			// Esc drops an edge being drawn.
			click(ed, 200, 100, 1);
			assertEquals(4, children(t).size());
			ed.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)).actionPerformed(new ActionEvent(ed, 0, "Escape"));
			assertEquals(3, children(t).size());
			assertNotEquals(version, w.getDocument().getVersion(), "the model is modified");

			w.selectToolAction.actionPerformed(null);
			// Committed and urgent exclude each other, and Initial moves the init flag from a to
			// b, so only one location is initial.
			popup(ed, 200, 100, "committed,urgent");
			assertTrue(b.hasFlag("committed"));
			popup(ed, 200, 100, "urgent,committed");
			assertTrue(b.hasFlag("urgent"));
			assertFalse(b.hasFlag("committed"), "urgent clears committed");
			popup(ed, 200, 100, "Initial");
			assertTrue(b.hasFlag("init"));
			assertFalse(a.hasFlag("init"), "one initial location");
		});
		// The handler fills in the location or edge dialog and clicks OK, then reports it as
		// answered. It returns false for any other dialog.
		TalvitecApp.answerDialogs(d -> {
			if (d instanceof LocationEditorDialog) {
				((JTextComponent) named(d, "nameControl")).setText(" Busy ");
				((AbstractButton) named(d, "commitCheckbox")).doClick();
				// Ticking committed in the dialog unticks urgent, the same rule the popup
				// enforces.
				assertFalse(((AbstractButton) named(d, "urgentCheckbox")).isSelected(), "committed clears urgent");
				((JTextComponent) named(d, "invariantControl")).setText("");
			} else if (d instanceof EdgeEditor)
				((JTextComponent) named(d, "guardTextArea")).setText("x > 1");
			else
				return false;
			((AbstractButton) named(d, "okTextButton")).doClick();
			return true;
		});
		try {
			TalvitecApp.onEdt(() -> {
				Location b = (Location) children(t).get(1);
				// An invariant is set first, so that blanking its field in the dialog can be seen
				// to remove the label.
				b.setProperty("invariant", "x <= 2");
				doubleClick(ed, 200, 100);
				// The name was typed as " Busy " and is stored trimmed.
				assertEquals("Busy", b.getPropertyValue("name"));
				assertTrue(b.hasFlag("committed"));
				assertFalse(b.hasFlag("urgent"));
				assertNull(b.getPropertyValue("invariant"), "an empty field clears the label");
				// (100, 50) is the midpoint of the straight edge from (0, 0) to (200, 100), so
				// this double-click hits the edge and opens its editor.
				doubleClick(ed, 100, 50);
				assertEquals("x > 1", children(t).get(2).getPropertyValue("guard"));
			});
		} finally {
			// Removing the handler in finally means later tests get no answers from it, even if an
			// assertion here fails.
			TalvitecApp.answerDialogs(null);
		}
	}
}
