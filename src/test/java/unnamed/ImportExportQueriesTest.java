/*
 * Checks query export and import through the main window's actions, on the lamp example and on a
 * copy with its queries removed. One dialog handler approves each file chooser's preselected file
 * and records its title and name. Every other dialog has its title and texts recorded and is
 * answered with Import, or disposed when it has no such button. formulas turns a query list into
 * comparable formula-and-comment strings, and the restoring block from EditQueriesTest wraps the
 * whole test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryList;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Queries are exported to a .q file and imported from one, also when a model without queries opens beside it. */
class ImportExportQueriesTest {
	static List<String> formulas(QueryList queries) {
		List<String> f = new ArrayList<>();
		for (Query q : queries.getChildrenAs(Query.class))
			f.add(q.getFormula() + " /* " + q.getComment() + " */");
		return f;
	}

	@Test
	void exportImportAndTheOfferBesideABlankModel(@TempDir Path dir) throws Exception {
		try (AutoCloseable restore = EditQueriesTest.restoring()) {
			MainWindow w = TalvitecApp.start();
			String lamp = new String(ClassLoader.getSystemResourceAsStream("com/talvitec/model/examples/lamp.xml").readAllBytes());
			File model = Files.writeString(dir.resolve("lamp.xml"), lamp).toFile();
			// (?s) lets .* cross lines, so everything from the first <queries> to the last
			// </queries> is cut out.
			File blank = Files.writeString(dir.resolve("blank.xml"), lamp.replaceAll("(?s)<queries>.*</queries>", "")).toFile();
			List<String> chosen = new ArrayList<>(), messages = new ArrayList<>();
			TalvitecApp.answerDialogs(d -> {
				JFileChooser c = FileChooserTest.find(d);
				if (c != null) {
					// No name is typed: the chooser's preselected one is used, lamp.q for export
					// and blank.q for import, and the chosen list records which.
					chosen.add(c.getDialogTitle() + " " + c.getSelectedFile().getName());
					c.approveSelection();
					return true;
				}
				messages.add(((JDialog) d).getTitle() + ": " + TalvitecApp.texts(d));
				if (!TalvitecApp.click("Import").apply(d))
					d.dispose();
				return true;
			});
			try {
				TalvitecApp.onEdt(() -> w.openFile(model));
				TalvitecApp.settle();
				List<String> expected = formulas(w.queriesTab.queryListModel.queries);
				TalvitecApp.onEdt(() -> w.exportQueriesAction.actionPerformed(null));
				assertTrue(Files.readString(dir.resolve("lamp.q")).contains("/*\nThe lamp can become bright.\n*/\nE<> Lamp.Bright\n"));
				// The copy lying next to blank.xml is what makes the program offer an import when
				// that model opens.
				Files.copy(dir.resolve("lamp.q"), dir.resolve("blank.q"));

				TalvitecApp.onEdt(() -> w.openFile(blank));
				TalvitecApp.settle();
				assertEquals(expected, formulas(w.queriesTab.queryListModel.queries), "the offered import replaces the blank query");
				TalvitecApp.onEdt(() -> w.importQueriesAction.actionPerformed(null));
				// The action appends the file's queries after the ones the offer already loaded.
				assertEquals(6, w.queriesTab.queryListModel.queries.size(), "an import appends");
				assertEquals(List.of("Export Queries lamp.q", "Import Queries blank.q", "Import Queries blank.q"), chosen);
				assertEquals(1, messages.size(), messages.toString());
				assertTrue(messages.get(0).contains("A query file lies next to the model."));

				Files.writeString(dir.resolve("blank.q"), "/* never closed\nE<> Lamp.Bright\n");
				TalvitecApp.onEdt(() -> w.importQueriesAction.actionPerformed(null));
				assertTrue(w.queriesTab.queryListModel.queries.isEmpty(), "a bad file empties the list");
				assertTrue(messages.get(1).contains("Error loading the queries:"), messages.toString());
			} finally {
				TalvitecApp.answerDialogs(null);
			}
		}
	}
}
