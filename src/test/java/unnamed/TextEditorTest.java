/*
 * Tests the declarations editor on its own, outside the main window. Each test builds a new
 * Document with "declaration" set to "int x;", binds a fresh EditorPanel to that property and its
 * command manager, and sends synthesized key events on the event thread. It then checks the
 * model's value, the editor's text and what one undo brings back. The static Main.mainOptions is
 * replaced for each test and put back afterwards.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talvitec.gui.Main;
import com.talvitec.gui.MainOptions;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Document;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.syntax.jedit.TextAreaDefaults;

/** Typing into the declarations editor changes the model through undoable text commands. */
class TextEditorTest {
	EditorPanel editor;
	Document doc;
	CommandManager commands;
	/**
	 * Read when JUnit creates the test instance, before bind replaces it, so restore can put back
	 * the options that were there before.
	 */
	final MainOptions mainOptions = Main.mainOptions;

	@AfterEach
	void restore() {
		Main.mainOptions = mainOptions;
	}

	@BeforeEach
	void bind() throws Exception {
		// The whole binding is done on the event thread, where the Swing components are built and
		// used.
		onEdt(() -> {
			Main.mainOptions = new MainOptions();
			doc = new Document(new ReportPrototype());
			doc.setProperty("declaration", "int x;");
			commands = doc.getCommandManager();
			TextAreaDefaults defaults = TextAreaDefaults.getDefaults();
			// Set on the defaults before the panel is built from them, so this editor gets its own
			// text document.
			defaults.document = new CompoundEditDocument();
			editor = new EditorPanel(defaults, null, null);
			// Bound as ProcessTemplateEditor binds it.
			editor.boundElement = doc;
			editor.boundProperty = "declaration";
			editor.commandManager = commands;
			doc.getPrototype().getProperty("declaration").addListener(editor.textListener);
			commands.addCommandListener(editor.commandListener);
			// Loads "int x;" into the editor, so the tests start from that text and from its
			// offsets.
			editor.refreshText();
			return null;
		});
	}

	/**
	 * FutureTask.get rethrows a failure from the event thread wrapped in ExecutionException, so an
	 * assertion that fails inside still fails the test.
	 */
	static <T> T onEdt(Callable<T> c) throws Exception {
		FutureTask<T> t = new FutureTask<>(c);
		EventQueue.invokeAndWait(t);
		return t.get();
	}

	/**
	 * Sends one KEY_TYPED event per character straight to processKeyEvent, so no focus or shown
	 * window is needed.
	 */
	void type(String text) {
		for (char c : text.toCharArray())
			editor.processKeyEvent(new KeyEvent(editor, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
	}

	/**
	 * A KEY_PRESSED event with CHAR_UNDEFINED, for keys such as Enter and Tab that act without
	 * typing a character.
	 */
	void press(int key, int modifiers) {
		editor.processKeyEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, modifiers, key, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	void typingIsOneUndoStepAndUndoShowsTheOldText() throws Exception {
		onEdt(() -> {
			// Puts the caret at the end of "int x;" (offset 6), so the six typed characters are
			// appended, and a single undo must remove all of them.
			editor.select(6, 6);
			type(" int y");
			assertEquals("int x; int y", doc.getPropertyValue("declaration"));
			commands.undo();
			assertEquals("int x;", doc.getPropertyValue("declaration"));
			assertEquals("int x;", editor.getText());
			assertEquals(6, editor.getCaretPosition(), "the caret goes back to where the typing began");
			return null;
		});
	}

	@Test
	void bracketsArePairedAndEnterIndentsInOneStep() throws Exception {
		onEdt(() -> {
			// Selects all of "int x;" so the typing replaces it; the expected "void f()" shows
			// that ")" is added after the typed "(".
			editor.select(0, 6);
			type("void f(");
			assertEquals("void f()", editor.getText());
			// Offset 8 is the end of "void f()", after the paired ")".
			editor.select(8, 8);
			type("{");
			press(KeyEvent.VK_ENTER, 0);
			assertEquals("void f(){\n    \n}", doc.getPropertyValue("declaration"));
			// The one undo removes the newline and indent that Enter added but keeps the "{}" pair
			// typed before it.
			commands.undo();
			assertEquals("void f(){}", doc.getPropertyValue("declaration"));
			return null;
		});
	}

	@Test
	void indentAndUnindentOfSelectedLines() throws Exception {
		onEdt(() -> {
			doc.setProperty("declaration", "int a;\nint b;");
			// Offsets 0 to 13 cover both lines: "int a;" ends at 6, the newline is at 6, and "int
			// b;" ends at 13.
			editor.select(0, 13);
			press(KeyEvent.VK_TAB, 0);
			assertEquals("    int a;\n    int b;", doc.getPropertyValue("declaration"));
			// Shift+Tab is pressed with the same lines still selected; the undo that follows
			// brings back only the indented text, so unindenting is a single step.
			press(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK);
			assertEquals("int a;\nint b;", doc.getPropertyValue("declaration"));
			commands.undo();
			assertEquals("    int a;\n    int b;", editor.getText());
			return null;
		});
	}
}
