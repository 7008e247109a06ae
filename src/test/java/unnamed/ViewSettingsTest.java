/*
 * Drives the View menu of the main window. A new model is opened through
 * DrawAutomataTest.newModel, and then one TalvitecApp.onEdt block finds each menu item with item
 * and clicks it. Each click is checked against the editor tab's shared ViewOptions or the fields
 * of the editor's canvas, and the settings are clicked back afterwards.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.gui.ViewOptions;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Template;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The View menu's grid, snap, label and zoom items change the diagram editor. */
class ViewSettingsTest {
	/** The menu's item with the action (null: any) and action command (null: any). */
	static JMenuItem item(MenuElement menu, Action action, String command) {
		// The search is depth-first over the menu tree. A JMenu is never returned but is searched
		// into, so the first match in menu order wins.
		for (MenuElement e : menu.getSubElements()) {
			Component c = e.getComponent();
			if (c instanceof JMenuItem i && !(c instanceof JMenu) && (action == null || i.getAction() == action) && (command == null || command.equals(i.getActionCommand())))
				return i;
			JMenuItem found = item(e, action, command);
			if (found != null)
				return found;
		}
		// Null when nothing matches, so a caller that chains doClick fails with a
		// NullPointerException.
		return null;
	}

	@AfterEach
	void leaveNewModel() throws Exception {
		TalvitecApp.leaveNewModel();
	}

	@Test
	void gridSnapLabelsAndZoom() throws Exception {
		TemplateEditor ed = DrawAutomataTest.newModel();
		MainWindow w = TalvitecApp.window;
		ViewOptions options = w.editorTab.viewOptions;
		TalvitecApp.onEdt(() -> {
			javax.swing.JMenuBar bar = w.getJMenuBar();
			// The options are saved first so the checks compare against the starting state rather
			// than fixed values.
			boolean grid = options.showGrid, snap = options.snapToGrid;
			item(bar, w.gridOnAction, null).doClick();
			assertEquals(!grid, options.showGrid);
			item(bar, w.gridOnAction, null).doClick();
			assertEquals(grid, options.showGrid);
			JMenuItem snapItem = item(bar, w.snapAction, null);
			assertEquals(snap, snapItem.isSelected(), "the item shows the saved option");
			snapItem.doClick();
			assertEquals(!snap, options.snapToGrid);
			snapItem.doClick();

			int spacing = ed.canvas.gridSpacing;
			item(bar, w.coarserAction, null).doClick();
			assertTrue(ed.canvas.gridSpacing > spacing);
			item(bar, w.tighterAction, null).doClick();
			assertEquals(spacing, ed.canvas.gridSpacing);

			Template t = (Template) ed.template;
			Location l = (Location) t.getFirst();
			// 13 lies off the grid. With a grid size of 10, say, snapping must move it to a
			// multiple of 10, and an undo through the template's command manager must bring back
			// 13.
			l.setProperty("x", 13);
			item(bar, w.snapifyAction, null).doClick();
			assertEquals(0, l.getX() % (int) ed.getGridSize(), "snapped to the grid");
			t.getCommandManager().undo();
			assertEquals(13, l.getX());

			JMenuItem guards = item(bar, w.showLabelsAction, "guard");
			assertNotNull(guards);
			guards.doClick();
			assertFalse(options.showGuardLabels);
			// Hiding guards must reach both the saved option and the canvas flag indexed by the
			// element kind's ordinal.
			assertFalse(ed.canvas.typeEnabled[ElementKind.GUARD.ordinal()]);
			item(bar, w.showAllLabelsAction, "true").doClick();
			assertTrue(guards.isSelected());
			assertTrue(options.showGuardLabels && ed.canvas.typeEnabled[ElementKind.GUARD.ordinal()]);

			item(bar, w.zoomToAction, "1").doClick();
			double zoom = ed.canvas.zoom;
			item(bar, w.zoomInAction, null).doClick();
			// Zoom in multiplies by 1.2, and zoom out divides that back. If the '1' item gives
			// 1.0, zooming in gives 1.2, zooming out gives 1.0 again, and the '2' item gives 2.0.
			assertEquals(1.2 * zoom, ed.canvas.zoom, 1e-9);
			item(bar, w.zoomOutAction, null).doClick();
			assertEquals(zoom, ed.canvas.zoom, 1e-9);
			item(bar, w.zoomToAction, "2").doClick();
			assertEquals(2 * zoom, ed.canvas.zoom, 1e-9);
			item(bar, w.zoomToAction, "1").doClick();
		});
	}
}
