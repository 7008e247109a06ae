/*
 * Opens a copy of the lamp example with two stored options added, one unknown to the engine. It
 * then exercises the Options popup built from the engine's option tree. It checks the warnings for
 * the unknown option, the icons marking changed options, a choice item, the range check in the
 * Limits dialog and Reset, and then the per-query options button. One handler answers every
 * dialog. A dialog without formatted fields is a warning, recorded and closed; the one with fields
 * is the Limits dialog, filled in and confirmed.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.engine.Choice;
import com.talvitec.engine.EngineOptions;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Query;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Options menu built from the engine's option tree edits the document's (or a query's) settings. */
class EngineOptionsTest {
	static JMenuItem item(JPopupMenu menu, String... path) {
		// Follows the texts one menu level at a time, searching only the submenu found at the
		// previous step. If two items share a text, the last one wins.
		Component[] items = menu.getComponents();
		JMenuItem found = null;
		for (String text : path) {
			found = null;
			for (Component c : items)
				if (c instanceof JMenuItem i && text.equals(i.getText()))
					found = i;
			// A missing step fails with the text that was not found as the message.
			assertNotNull(found, text);
			if (found instanceof JMenu m)
				items = m.getMenuComponents();
		}
		return found;
	}

	static List<JFormattedTextField> fields(Container c, List<JFormattedTextField> found) {
		// Collects formatted fields depth first in component order, so index 0 and 1 follow the
		// dialog's layout. The children of a field itself are not searched.
		for (Component child : c.getComponents()) {
			if (child instanceof JFormattedTextField f)
				found.add(f);
			else if (child instanceof Container k)
				fields(k, found);
		}
		return found;
	}

	@Test
	void optionsMenuEditsTheDocumentSettings(@TempDir Path dir) throws Exception {
		MainWindow w = TalvitecApp.start();
		// The two option elements are inserted just inside the example's queries element.
		String xml = new String(ClassLoader.getSystemResourceAsStream("com/talvitec/model/examples/lamp.xml").readAllBytes())
				.replace("<queries>", "<queries>\n\t\t<option key=\"--no-such-option\" value=\"1\"/>\n\t\t<option key=\"--search-order\" value=\"1\"/>");
		Path model = Files.writeString(dir.resolve("options.xml"), xml);
		List<String> warnings = new ArrayList<>();
		// The unsupported option is warned about whenever the menu is rebuilt. The Limits set opens a
		// dialog whose fields commit only values within the option's range.
		TalvitecApp.answerDialogs(d -> {
			List<JFormattedTextField> f = fields(d, new ArrayList<>());
			if (f.isEmpty()) {
				warnings.add(TalvitecApp.texts(d));
				d.dispose();
				return true;
			}
			// The first field gets 0 and the second 25. The checks below find these as the state
			// bound and the run count.
			f.get(0).setText("0");
			f.get(1).setText("25");
			return TalvitecApp.click("OK").apply(d);
		});
		try (AutoCloseable restore = EditQueriesTest.restoring()) {
			TalvitecApp.onEdt(() -> w.openFile(model.toFile()));
			TalvitecApp.waitFor(30, () -> w.queriesTab.checkQueryAction.isEnabled());
			// Polls the problems list until the warning about the unknown option appears.
			TalvitecApp.waitFor(10, () -> w.problemsHolder.get().stream().anyMatch(p -> p.getMessage().endsWith("option: --no-such-option")));
			// Every recorded warning must name the unknown option, however often the menu was
			// rebuilt.
			assertTrue(warnings.stream().allMatch(t -> t.contains("--no-such-option")), warnings.toString());
			EngineOptions options = w.engine.getOptions().join();
			TalvitecApp.onEdt(() -> {
				assertEquals("WARNING", w.problemsHolder.get().get(0).getType().toUpperCase());
				JPopupMenu menu = w.settingsChecker.popupMenu;
				// Search order has an icon because the file stored a value for it. Diagnostic
				// trace gets one only after it is set below.
				assertNotNull(item(menu, "Search order").getIcon(), "a stored option is marked as changed");
				assertNull(item(menu, "Diagnostic trace").getIcon());
				assertFalse(w.getDocument().hasFlag("#settingsChanged"));
				item(menu, "Diagnostic trace", "Shortest").doClick();
				assertEquals(new Choice("2", "Shortest"), w.getDocument().getSettings().getValue(options.getOption("--diagnostic")));
			});
			// The flag is set later, not at once, so the test waits for it before checking the
			// rebuilt menu.
			TalvitecApp.waitFor(10, () -> w.getDocument().hasFlag("#settingsChanged"));
			TalvitecApp.onEdt(() -> assertNotNull(item(w.settingsChecker.popupMenu, "Diagnostic trace").getIcon(), "the menu is rebuilt"));
			TalvitecApp.onEdt(() -> item(w.settingsChecker.popupMenu, "Limits").doClick());
			TalvitecApp.onEdt(() -> {
				EngineSettings settings = w.getDocument().getSettings();
				// The state bound keeps 100000 because 0 lies below its range, while 25 for runs
				// is taken.
				assertEquals(100000, settings.getValue(options.getOption("--state-bound")), "0 is below the range and not taken");
				assertEquals(25, settings.getValue(options.getOption("--runs")));
				item(w.settingsChecker.popupMenu, "Reset").doClick();
				// Reset removes the settings object entirely, so getSettings returns null.
				assertNull(w.getDocument().getSettings(), "Reset drops the document's settings");
			});

			// Per query: the query editor's options button gives the query its own settings.
			TalvitecApp.onEdt(() -> {
				QueryPanel p = w.queriesTab;
				w.tabs.setSelectedComponent(p);
				p.queryJList.setSelectedIndex(0);
				Query query = p.queryListModel.queries.get(0);
				assertNull(query.getSettings());
				// Pressing the button creates the query's own settings and opens a popup, which is
				// read from the menu selection path.
				button(p.queryEditor, "Customize verification options for this particular query").doClick();
				assertNotNull(query.getSettings());
				JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
				item(menu, "Search order", "Random depth first").doClick();
				assertEquals(new Choice("2", "Random depth first"), query.getSettings().getValue(options.getOption("--search-order")));
				// Choosing an option for the query gives the document no settings; its settings
				// stay null after Reset.
				assertNull(w.getDocument().getSettings());
				// Hides the popup so it does not stay open after this test.
				menu.setVisible(false);
			});
		} finally {
			TalvitecApp.answerDialogs(null);
		}
	}

	static AbstractButton button(Container c, String toolTip) {
		// Returns the first button whose tooltip matches, searching depth first. As in named, a
		// match inside a container is found by searching it a second time.
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton b && toolTip.equals(b.getToolTipText()))
				return b;
			if (child instanceof Container k && button(k, toolTip) != null)
				return button(k, toolTip);
		}
		return null;
	}
}
