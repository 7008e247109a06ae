/*
 * Verifies train-gate queries, then checks the popup each query row offers by dispatching a right
 * mouse press on the row and reading the popup from the MenuSelectionManager. rightClick clears
 * any open menu path first, so an empty path means no popup opened. popup returns the item texts,
 * and click finds and clicks an item within the same event-thread task. A dialog handler approves
 * file choosers with strategy.json in the temp folder, leaves the Verification dialog alone, and
 * records and closes the other dialogs.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.QueryList;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A right-click on a verified query offers its plots, its trace for the simulator and its strategy. */
class InspectResultsTest {
	/** Right-clicks the row, on the event thread; returns the items of the popup that opens (none: empty). */
	static List<JMenuItem> rightClick(QueryPanel p, int row) {
		// Clearing first keeps a popup left open by an earlier click from being read as this row's
		// popup.
		MenuSelectionManager.defaultManager().clearSelectedPath();
		Rectangle r = p.queryJList.getCellBounds(row, row);
		// The press alone opens the popup; it is aimed near the left edge of the cell, at half its
		// height.
		p.queryJList.dispatchEvent(new MouseEvent(p.queryJList, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_DOWN_MASK, r.x + 5,
				r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
		List<JMenuItem> items = new ArrayList<>();
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		if (path.length > 0)
			for (Component c : ((JPopupMenu) path[0]).getComponents())
				items.add((JMenuItem) c);
		return items;
	}

	/** The texts of the popup that the row opens. */
	static List<String> popup(QueryPanel p, int row) throws Exception {
		return TalvitecApp.onEdt(() -> rightClick(p, row).stream().map(JMenuItem::getText).toList());
	}

	/** Opens the row's popup and clicks the item in one event, so that nothing that runs between two events closes it first. */
	static void click(QueryPanel p, int row, String item) throws Exception {
		TalvitecApp.onEdt(() -> {
			for (JMenuItem i : rightClick(p, row))
				if (i.getText().equals(item))
					i.doClick();
		});
	}

	@Test
	void popupOpensPlotsLoadsTracesAndSavesStrategies(@TempDir Path dir) throws Exception {
		try (AutoCloseable restore = EditQueriesTest.restoring()) {
			QueryPanel p = EditQueriesTest.open("train-gate.xml");
			MainWindow w = p.appContext;
			QueryList queries = p.queryListModel.queries;
			List<String> dialogs = new ArrayList<>();
			TalvitecApp.answerDialogs(d -> {
				JFileChooser c = FileChooserTest.find(d);
				if (c != null) {
					c.setSelectedFile(dir.resolve("strategy.json").toFile());
					c.approveSelection();
				} else if (!((JDialog) d).getTitle().equals("Verification")) {
					dialogs.add(((JDialog) d).getTitle() + ": " + TalvitecApp.texts(d));
					d.dispose();
				}
				return true;
			});
			try {
				TalvitecApp.onEdt(() -> {
					EngineSettings diagnostic = new EngineSettings(null);
					// With --diagnostic set to 1, query 0 yields a symbolic trace, which gives its
					// row the Load symbolic trace entry.
					diagnostic.setValue("--diagnostic", "1");
					queries.get(0).setSettings(diagnostic);
					w.tabs.setSelectedComponent(p);
				});
				VerifyQueriesTest.verify(p, 0, 1, 4);
				TalvitecApp.onEdt(() -> p.queryJList.clearSelection());
				assertTrue(queries.get(0).getResult().getSymbolicTrace().isPresent());

				assertEquals(List.of(), popup(p, 1), "nothing to show, no popup");
				assertEquals(List.of("Load symbolic trace"), popup(p, 0));
				// Before the click the repository holds some other trace, so the assertSame after
				// it shows that the click loaded this one.
				assertNotSame(queries.get(0).getResult().getSymbolicTrace().get(), w.repository.getSymbolicTraceRepository().get());
				click(p, 0, "Load symbolic trace");
				assertSame(queries.get(0).getResult().getSymbolicTrace().get(), w.repository.getSymbolicTraceRepository().get());

				assertEquals(List.of("closed"), popup(p, 4));
				click(p, 4, "closed");
				Frame plot = null;
				for (Frame f : Frame.getFrames())
					if (f.isShowing() && f.getTitle().equals("simulate[<=50; 1]{closed}"))
						plot = f;
				assertTrue(plot != null, "the plot opens in its own window");
				plot.dispose();

				// The strategy name s1 is set by hand; saving it leads to an error dialog naming
				// it, which the handler records.
				queries.get(1).getResult().setStrategy("s1");
				assertEquals(List.of("Save strategy"), popup(p, 1));
				click(p, 1, "Save strategy");
				// The dialog may show only after the click returns, so the test waits up to 10
				// seconds for the handler to record it.
				TalvitecApp.waitFor(10, () -> !dialogs.isEmpty());
				assertTrue(dialogs.get(0).contains("no strategy named 's1'"), dialogs.toString());
			} finally {
				TalvitecApp.answerDialogs(null);
			}
		}
	}
}
