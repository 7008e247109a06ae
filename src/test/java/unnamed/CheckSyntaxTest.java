/*
 * Drives Tools > Check Syntax on a new model with a bad global declaration, then with a valid one.
 * The first run must show a dialog, mark one error on the declaration and fill the problem table
 * while leaving nothing compiled. The second run must compile the system, clear the mark and empty
 * the table without another dialog.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.model.core2.Document;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Tools > Check Syntax compiles the model with the engine and shows its problems. */
class CheckSyntaxTest {
	static int errors(Document doc) {
		// The errors are a list stored under "#errors" on the declaration property, and the count
		// is its size.
		return ((List<?>) doc.getProperty("declaration").getPropertyValue("#errors")).size();
	}

	@AfterEach
	void leaveNewModel() throws Exception {
		TalvitecApp.leaveNewModel();
	}

	@Test
	void errorsAreListedAndMarked() throws Exception {
		DrawAutomataTest.newModel();
		MainWindow w = TalvitecApp.window;
		List<String> shown = new ArrayList<>();
		// Every dialog is recorded by its text and closed, so the check never blocks on a modal
		// window.
		TalvitecApp.answerDialogs(d -> {
			shown.add(TalvitecApp.texts(d));
			d.dispose();
			return true;
		});
		try {
			TalvitecApp.onEdt(() -> {
				w.getDocument().setProperty("declaration", "int x;\nint const X = 1;");
				// Clearing the compiled system lets the test tell from systemHolder whether the
				// next check compiled anything.
				w.systemHolder.put(null);
				w.checkSyntaxAction.actionPerformed(null);
			});
			TalvitecApp.waitFor(30, () -> !shown.isEmpty());
			TalvitecApp.waitFor(10, () -> ((javax.swing.JTable) DrawAutomataTest.named(w.editorTab, "problemTable")).getRowCount() > 0);
		} finally {
			TalvitecApp.answerDialogs(null);
		}
		assertTrue(shown.get(0).contains("ERROR in /nta/declaration on line 2 column"), shown::toString);
		TalvitecApp.onEdt(() -> {
			Document doc = w.getDocument();
			assertNull(w.systemHolder.get(), "nothing is compiled");
			assertEquals(1, errors(doc), "the declaration is marked");
			doc.setProperty("declaration", "int x;");
			w.checkSyntaxAction.actionPerformed(null);
		});
		// Only a successful compile puts a system in the holder.
		TalvitecApp.waitFor(30, () -> w.systemHolder.get() != null);
		TalvitecApp.onEdt(() -> {
			assertEquals(0, ((javax.swing.JTable) DrawAutomataTest.named(w.editorTab, "problemTable")).getRowCount());
			assertEquals(0, errors(w.getDocument()), "the mark is cleared");
		});
		// Still one dialog, so the passing check showed none.
		assertEquals(1, shown.size());
	}
}
