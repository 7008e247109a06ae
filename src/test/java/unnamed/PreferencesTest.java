/*
 * Drives the Preferences dialog of a MainWindow. open() fires the action on the event queue and
 * polls for the dialog, and the test edits fields and presses OK or Cancel on the event thread. It
 * then checks the shared Main.mainOptions and the message dialogs caught by the answer handler.
 * The finally block restores the options it changed, clears the handler and closes any dialog left
 * open.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.TalvitecApp.onEdt;

import com.talvitec.gui.Main;
import com.talvitec.gui.MainOptions;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** Edit > Preferences shows the options, OK applies them and asks for a restart where they need one. */
class PreferencesTest {
	static PreferencesDialog open(MainWindow w) throws Exception {
		// invokeLater is used because the modal dialog would block an invokeAndWait caller until
		// it closes.
		EventQueue.invokeLater(() -> w.preferencesAction.actionPerformed(null));
		TalvitecApp.waitFor(10, () -> dialog() != null);
		return dialog();
	}

	static PreferencesDialog dialog() {
		for (Window d : Window.getWindows())
			if (d instanceof PreferencesDialog p && p.isShowing())
				return p;
		return null;
	}

	@Test
	void okAppliesTheOptionsAndAsksForARestartOnlyWhenNeeded() throws Exception {
		MainWindow w = TalvitecApp.start();
		MainOptions options = Main.mainOptions;
		String prefix = options.modelPrefix;
		int rows = options.aiInputMaxRows, mode = options.editorMode;
		List<Object> notices = new ArrayList<>();
		// The handler leaves the PreferencesDialog to the test by returning true. Any other dialog
		// has its JOptionPane message recorded, which always returns true, and is then closed with
		// OK.
		TalvitecApp.answerDialogs(d -> d instanceof PreferencesDialog
				|| notices.add(TalvitecApp.find(d, JOptionPane.class).getMessage()) && TalvitecApp.click("OK").apply(d));
		try {
			PreferencesDialog d = open(w);
			onEdt(() -> {
				assertEquals(prefix, d.modelPrefixField.getText());
				assertEquals(rows, d.aiInputMaxRowsField.getValue());
				d.modelPrefixField.setText("");
				// rows % 10 + 1 always differs from rows, so the check that follows proves the new
				// value was applied.
				d.aiInputMaxRowsField.setValue(rows % 10 + 1);
				TalvitecApp.button(d, "OK").doClick();
			});
			assertEquals("", options.modelPrefix);
			assertEquals(rows % 10 + 1, options.aiInputMaxRows);
			// Changing the model prefix and the row count asks for no restart.
			assertEquals(List.of(), notices);
			assertEquals(null, dialog());
			// The returned dialog is ignored, and the steps below keep using d, so they rely on
			// the action showing the same PreferencesDialog instance again.
			open(w);
			onEdt(() -> {
				d.prefScale.setValue(options.fontScale + 2.0);
				TalvitecApp.button(d, "Cancel").doClick();
			});
			open(w);
			onEdt(() -> {
				assertEquals((double) options.fontScale, d.prefScale.getValue(), "Cancel leaves no trace");
				// 1 - mode flips between 0 and 1, which assumes the editor mode is one of those
				// two values.
				d.prefEditorMode.setSelectedIndex(1 - mode);
				TalvitecApp.button(d, "OK").doClick();
			});
			assertEquals(1 - mode, options.editorMode);
			// The editor mode change is expected to bring exactly one restart notice.
			assertEquals(List.of(MainWindow.resourceBundle.getString("si_please_restart")), notices);
		} finally {
			TalvitecApp.answerDialogs(null);
			options.modelPrefix = prefix;
			options.aiInputMaxRows = rows;
			options.editorMode = mode;
			onEdt(() -> {
				if (dialog() != null)
					dialog().dispose();
			});
		}
	}
}
