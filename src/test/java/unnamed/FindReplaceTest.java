/*
 * Exercises find and replace on a new model's editor tab, calling the window's actions directly on
 * the event thread. findAndReplace sets up names and declarations that differ in case and checks
 * the in-editor find bar. It then switches the find position to a separate window and drives the
 * global dialog's replace buttons. findsTestCode checks that a test-code match is stored on its
 * property under #findOccurrences, and showsLineOfMatch checks the line:column label of a match.
 * Tests that change the find position or install a dialog handler restore both in finally.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Location;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Edit > Find searches the template, Edit > Replace finds and replaces in the whole model. */
class FindReplaceTest {
	@AfterEach
	void leaveNewModel() throws Exception {
		TalvitecApp.leaveNewModel();
	}

	@Test
	void findAndReplace() throws Exception {
		TemplateEditor ed = DrawAutomataTest.newModel();
		MainWindow w = TalvitecApp.window;
		ProcessTemplateEditor p = w.editorTab;
		int position = Main.mainOptions.findPosition;
		TalvitecApp.answerDialogs(d -> d instanceof FindDialog2);
		try {
			TalvitecApp.onEdt(() -> {
				Document doc = w.getDocument();
				// Three matches for idle in the whole model: idle and the Idle of Idle2 in the
				// declaration, plus the location name; only the location lies in the template,
				// which is all the local find searches.
				doc.setProperty("declaration", "int idle; int Idle2;");
				Location l = (Location) ed.template.getFirst();
				l.setProperty("name", "Idle");

				w.findAction.actionPerformed(null);
				FindDialog local = p.localFindDialog;
				assertTrue(local.isShowing());
				local.findTextField.setText("idle");
				assertEquals(1, local.matches.size(), "the template's location, whatever the case");
				assertEquals(l, local.matches.get(0).property.getParent());
				local.caseSensitivityButton.doClick();
				assertTrue(local.matches.isEmpty());
				local.caseSensitivityButton.doClick();
				local.findTextField.setText("");
				assertTrue(local.matches.isEmpty(), "an empty query finds nothing");
				// Escape reaches the bar through the editor's key binding, which is looked up and
				// invoked directly instead of sending a key event.
				ed.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)).actionPerformed(new ActionEvent(ed, 0, "Escape"));
				assertFalse(local.isShowing(), "Esc closes the find bar");

				Main.mainOptions.findPosition = FindPosition.getCode(FindPosition.SeparateWindow);
				w.replaceAction.actionPerformed(null);
				FindDialog global = p.globalFindDialog;
				assertTrue(p.findWindow.isVisible() && global.replaceTextField.isShowing());
				global.findTextField.setText("idle");
				assertEquals(3, global.matches.size());
				global.replaceTextField.setText("busy");
				javax.swing.AbstractButton replace = (javax.swing.AbstractButton) DrawAutomataTest.named(global, "replaceButton");
				replace.doClick();
				// Two clicks: the first turns idle into busy and the second moves on to Idle2, so
				// the match ignores case and keeps the rest of the word, giving busy2.
				replace.doClick();
				assertEquals("int busy; int busy2;", doc.getPropertyValue("declaration"), "each replace takes the next match");
				((javax.swing.AbstractButton) DrawAutomataTest.named(global, "replaceAllButton")).doClick();
				assertEquals("busy", l.getPropertyValue("name"));
				// The document version serves as a change marker: a replace with no match must
				// leave it as it was.
				String version = doc.getVersion();
				global.findTextField.setText("zzz");
				global.replaceAction.actionPerformed(null);
				global.replaceAllAction.actionPerformed(null);
				assertEquals(version, doc.getVersion(), "no match, no change");
				p.findWindow.close();
			});
		} finally {
			TalvitecApp.answerDialogs(null);
			Main.mainOptions.findPosition = position;
		}
	}

	/** Find matches test code, which has no highlight list of its own, and lists the match. */
	@Test
	void findsTestCode() throws Exception {
		TemplateEditor ed = DrawAutomataTest.newModel();
		MainWindow w = TalvitecApp.window;
		TalvitecApp.onEdt(() -> {
			Location l = (Location) ed.template.getFirst();
			l.setProperty("testcodeEnter", "probe();");
			w.findAction.actionPerformed(null);
			FindDialog local = w.editorTab.localFindDialog;
			local.findTextField.setText("probe");
			assertEquals(1, local.matches.size());
			assertEquals(local.matches, l.getProperty("testcodeEnter").getPropertyValue("#findOccurrences"), "the match is highlighted");
			local.findTextField.setText("");
			// Clearing the query removes the highlight list from the property again.
			assertNull(l.getProperty("testcodeEnter").getPropertyValue("#findOccurrences"));
			local.hideFind();
		});
	}

	/** A match on a later line of the declaration shows that line and the column within it. */
	@Test
	void showsLineOfMatch() throws Exception {
		DrawAutomataTest.newModel();
		MainWindow w = TalvitecApp.window;
		int position = Main.mainOptions.findPosition;
		TalvitecApp.answerDialogs(d -> d instanceof FindDialog2);
		try {
			TalvitecApp.onEdt(() -> {
				w.getDocument().setProperty("declaration", "int x;\nint zqx;");
				Main.mainOptions.findPosition = FindPosition.getCode(FindPosition.SeparateWindow);
				w.replaceAction.actionPerformed(null);
				FindDialog global = w.editorTab.globalFindDialog;
				global.findTextField.setText("zqx");
				assertEquals("2:4     int zqx;", global.matches.get(0).toString());
				w.editorTab.findWindow.close();
			});
		} finally {
			TalvitecApp.answerDialogs(null);
			Main.mainOptions.findPosition = position;
		}
	}
}
