/*
 * Selects the global declarations in the navigation tree and types into the text editor. It then
 * checks the stored text, undo, completion of a declared name and the template's parameter field.
 * Keys go straight to processKeyEvent: a newline is sent as an Enter press and any other character
 * as a key-typed event.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The tree opens the declarations in the text editor; typing edits them and completes names from the language server. */
class EditDeclarationsTest {
	static void type(EditorPanel editor, String text) {
		for (char c : text.toCharArray())
			if (c == '\n')
				editor.processKeyEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, c));
			else
				editor.processKeyEvent(new KeyEvent(editor, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
	}

	@AfterEach
	void leaveNewModel() throws Exception {
		TalvitecApp.leaveNewModel();
	}

	@Test
	void typeAndComplete() throws Exception {
		DrawAutomataTest.newModel();
		MainWindow w = TalvitecApp.window;
		EditorPanel editor = w.editorTab.textEditorPane;
		// The handler returns false for every dialog and is removed again in finally.
		TalvitecApp.answerDialogs(d -> false);
		try {
			TalvitecApp.onEdt(() -> {
				SystemInspectorTree tree = w.editorTab.navigationTreeView;
				Object declarations = w.getDocument().getProperty("declaration");
				// The row is found by comparing its path's last component, by identity, with the
				// document's declaration property, not by its label.
				for (int i = 0; i < tree.getRowCount(); i++)
					if (tree.getPathForRow(i).getLastPathComponent() == declarations)
						tree.setSelectionRow(i);
			});
			TalvitecApp.waitFor(10, () -> w.editorTab.textEditorActive && editor.isShowing());
			TalvitecApp.onEdt(() -> {
				assertEquals("// Place global declarations here.", editor.getText());
			});
			TalvitecApp.focus(editor);
			TalvitecApp.onEdt(() -> {
				// An empty selection at the document end puts the caret after the default comment,
				// so the typed text is appended.
				editor.select(editor.getDocumentLength(), editor.getDocumentLength());
				type(editor, "\nint counter;\n");
				assertEquals("// Place global declarations here.\nint counter;\n", w.getDocument().getPropertyValue("declaration"));
				UndoClipboardTest.run(w.undoAction, w);
				// Undo removes the last typed change, the final line break, so the declaration no
				// longer ends in a newline.
				assertEquals("// Place global declarations here.\nint counter;", w.getDocument().getPropertyValue("declaration"), "Edit > Undo takes back the last line break");
			});
			// The typed declaration reaches the language server after a pause.
			Thread.sleep(1500);
			TalvitecApp.onEdt(() -> type(editor, "int y = cou"));
			TalvitecApp.waitFor(10, () -> w.autocomplete.active);
			TalvitecApp.onEdt(() -> {
				// Accepting the proposal replaces the typed prefix cou with counter, the variable
				// declared above.
				w.autocomplete.useAction.actionPerformed(null);
				assertTrue(((String) w.getDocument().getPropertyValue("declaration")).endsWith("int y = counter"));
				// The template's parameter field edits the template.
				((JTextComponent) DrawAutomataTest.named(w.editorTab, "parameterField")).setText("int p");
				assertEquals("int p", w.getDocument().getTemplates().getPropertyValue("parameter"));
			});
		} finally {
			TalvitecApp.answerDialogs(null);
		}
	}
}
