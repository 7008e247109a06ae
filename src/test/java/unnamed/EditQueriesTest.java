/*
 * Opens the lamp example and drives the Queries tab: new, append, editing with undo, clearing
 * results, toggling comments and deleting. restoring captures the current directory and the
 * recent-file list when it is called. It returns an AutoCloseable that puts them back, shows the
 * Editor tab and loads a new model, so a try-with-resources block leaves the program as it found
 * it. renderedText reads a row's text from the list's cell renderer, which is what the list shows.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.QueryList;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.core2.QueryValue.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** The Queries tab's buttons and the query editor change the model's query list. */
class EditQueriesTest {
	static QueryPanel open(String example) throws Exception {
		MainWindow w = TalvitecApp.start();
		// Examples load from the classpath. The model counts as ready once the check action is
		// enabled.
		TalvitecApp.onEdt(() -> w.openUri(ClassLoader.getSystemResource("com/talvitec/model/examples/" + example).toURI(), true));
		TalvitecApp.waitFor(30, () -> w.queriesTab.checkQueryAction.isEnabled());
		return w.queriesTab;
	}

	/** Puts back what the program starts with: a new model in the Editor tab, the current directory, the recent files. */
	static AutoCloseable restoring() throws Exception {
		MainWindow w = TalvitecApp.start();
		File dir = Main.getCurrentDir();
		List<String> recent = new ArrayList<>(Main.mainOptions.recentOpenedFiles);
		return () -> {
			TalvitecApp.onEdt(() -> {
				Main.setCurrentDir(dir);
				// retainAll removes from the recent list any files opened during the test.
				Main.mainOptions.recentOpenedFiles.retainAll(recent);
				w.tabs.setSelectedComponent(w.editorTab);
				w.newModel();
			});
			TalvitecApp.waitFor(30, () -> w.queriesTab.checkQueryAction.isEnabled());
			TalvitecApp.settle();
		};
	}

	static String renderedText(QueryPanel p, int index) {
		// The row is rendered unselected and unfocused. Its component is a container whose first
		// child, a label, holds the shown text.
		return ((JLabel) ((java.awt.Container) p.queryJList.getCellRenderer().getListCellRendererComponent(p.queryJList,
				p.queryListModel.queries.get(index), index, false, false)).getComponent(0)).getText();
	}

	@Test
	void buttonsAndEditorChangeTheQueryList() throws Exception {
		try (AutoCloseable restore = EditQueriesTest.restoring()) {
			QueryPanel p = open("lamp.xml");
			TalvitecApp.onEdt(() -> {
				QueryList queries = p.queryListModel.queries;
				assertEquals(3, queries.size());
				p.queryJList.setSelectedIndex(1);
				p.newQueryAction.actionPerformed(null);
				assertEquals(4, queries.size());
				// With row 1 selected, New inserts at index 1, moving the old second query down to
				// index 2.
				assertEquals("", queries.get(1).getFormula(), "New inserts before the selection");
			});
			TalvitecApp.onEdt(() -> {
				assertEquals(1, p.queryJList.getSelectedIndex(), "the new query is selected");
				p.queryEditor.formulaEditor.setText("E<> Lamp.Low");
				p.queryEditor.commentEditor.setText("Low is reachable.");
				QueryList queries = p.queryListModel.queries;
				assertEquals("E<> Lamp.Low", queries.get(1).getFormula());
				assertEquals("Low is reachable.", queries.get(1).getComment());
				// Undo takes back only the latest change, the comment, and leaves the formula as
				// typed.
				p.getCommandManager2().undo();
				assertEquals("", queries.get(1).getComment());
				assertEquals("", p.queryEditor.commentEditor.getText(), "undo reaches the editor");

				p.queryJList.setSelectedIndices(new int[] { 0, 2 });
				// Rows 0 and 2 are selected, so Append inserts at index 3, just after row 2, and
				// the list grows to 5.
				p.appendQueryAction.actionPerformed(null);
				assertEquals(5, queries.size());
				assertEquals("", queries.get(3).getFormula(), "Append adds after the last selected");

				queries.get(0).setResult(new QueryResult(Status.Satisfied, 'T', "ok"));
				queries.get(2).setResult(new QueryResult(Status.NotSatisfied, 'F', "no"));
				p.queryJList.setSelectedIndices(new int[] { 0 });
				p.clearResultsAction.actionPerformed(null);
				assertEquals(Status.Unchecked, queries.get(0).getResult().getStatus());
				assertEquals(Status.NotSatisfied, queries.get(2).getResult().getStatus(), "only the selection is cleared");

				assertEquals("E<> Lamp.Bright", renderedText(p, 0));
				p.toggleCommentsAction.actionPerformed(null);
				assertEquals("The lamp can become bright.", renderedText(p, 0));
				p.toggleCommentsAction.actionPerformed(null);
				assertEquals("E<> Lamp.Bright", renderedText(p, 0));

				// Of the five rows, 1 is the Lamp.Low query, 3 the appended one and 4 the file's
				// third query. Deleting them leaves the file's first two queries.
				p.queryJList.setSelectedIndices(new int[] { 1, 3, 4 });
				p.deleteQueryAction.actionPerformed(null);
				assertEquals(2, queries.size());
				assertEquals("A[] Lamp.Bright imply level == 2", queries.get(1).getFormula());
				p.queryJList.clearSelection();
				p.deleteQueryAction.actionPerformed(null);
				assertEquals(2, queries.size(), "nothing selected, nothing deleted");
				p.queryJList.setSelectionInterval(0, 1);
				p.deleteQueryAction.actionPerformed(null);
				assertTrue(queries.isEmpty());
				// Once the list is empty, both delete and check are disabled.
				assertFalse(p.deleteQueryAction.isEnabled());
				assertFalse(p.checkQueryAction.isEnabled());
			});
		}
	}
}
