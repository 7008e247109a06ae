/*
 * Tests Select All, Cut, Copy, Paste, Undo and Redo on a diagram drawn in a new model. The main
 * window's actions are called directly on the event thread, with the window as the event source.
 * Before those actions run, the test waits until the editor has the keyboard focus and
 * EditTransferHandler names it as the focused component. It then counts the template's children
 * after each step.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Template;

import java.awt.event.ActionEvent;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Edit > Select All, Cut, Copy, Paste, Undo and Redo on the diagram editor. */
class UndoClipboardTest {
	/**
	 * Builds an ACTION_PERFORMED event from the given source with no command string.
	 */
	static void run(javax.swing.Action a, Object source) {
		a.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, null));
	}

	/**
	 * The template's children that carry the "init" flag.
	 */
	static List<Node> initial(Template t) {
		return DrawAutomataTest.children(t).stream().filter(n -> n.hasFlag("init")).toList();
	}

	@AfterEach
	void leaveNewModel() throws Exception {
		TalvitecApp.leaveNewModel();
	}

	@Test
	void clipboardAndUndoRedo() throws Exception {
		TemplateEditor ed = DrawAutomataTest.newModel();
		MainWindow w = TalvitecApp.window;
		Template t = (Template) ed.template;
		// A dialog would take the focus that the edit actions follow.
		TalvitecApp.answerDialogs(d -> false);
		try {
			TalvitecApp.onEdt(() -> {
				// With the location tool, a click at (200, 100) adds a second location next to the
				// template's first one; the select tool is chosen again afterwards.
				w.locationToolAction.actionPerformed(null);
				DrawAutomataTest.click(ed, 200, 100, 1);
				w.selectToolAction.actionPerformed(null);
			});
			TalvitecApp.focus(ed);
			// Having the focus is not enough: the edit actions act only once EditTransferHandler
			// has caught up with it.
			TalvitecApp.waitFor(10, () -> EditTransferHandler.getInstance().focusedComponent == ed);
			TalvitecApp.onEdt(() -> {
				// Select all and copy the two locations; pasting them gives four.
				run(w.selectAllAction, w);
				run(w.copyAction, w);
				run(w.pasteAction, w);
				assertEquals(4, DrawAutomataTest.children(t).size(), "the copies are merged in");
				assertEquals(List.of(t.getFirst()), initial(t), "the original stays the only initial location");
				run(w.undoAction, w);
				assertEquals(2, DrawAutomataTest.children(t).size(), "undo takes the paste back in one step");
				run(w.redoAction, w);
				assertEquals(4, DrawAutomataTest.children(t).size());
				// The first undo takes the paste back again after the redo, and the second removes
				// the drawn location.
				run(w.undoAction, w);
				run(w.undoAction, w);
				assertEquals(1, DrawAutomataTest.children(t).size(), "the drawn location is undone too");
				run(w.undoAction, w);
				assertEquals(1, DrawAutomataTest.children(t).size(), "nothing more to undo");
				// Redo brings back the drawn location, so the cut below removes two locations, the
				// initial one included.
				run(w.redoAction, w);
				run(w.selectAllAction, w);
				run(w.cutAction, w);
				assertTrue(DrawAutomataTest.children(t).isEmpty(), "cut removes the selection");
				run(w.pasteAction, w);
				assertEquals(2, DrawAutomataTest.children(t).size());
				// The second child comes back at x 200, where it was drawn before the cut.
				assertEquals(200, DrawAutomataTest.children(t).get(1).getX());
				assertEquals(1, initial(t).size(), "a cut initial location is pasted as initial");
			});
		} finally {
			TalvitecApp.answerDialogs(null);
		}
	}
}
