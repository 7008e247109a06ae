/*
 * Drives template management on a new model through the main window's actions, with file choosers
 * and confirmations answered automatically. One test inserts, renames in the navigation tree,
 * deletes, imports the second template of an example model and undoes it, then converts the old
 * guard and assignment syntax and checks the actions only work on the Editor tab. The other
 * imports a missing file and checks the error and that nothing changed. The import folder is
 * restored after each test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Template;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Insert, rename, remove and import templates, and convert the syntax. */
class ManageTemplatesTest {
	/**
	 * Joins the template names with commas in list order, e.g. "Template,Template0" after one
	 * insert.
	 */
	static String names(Document doc) {
		return doc.getTemplateList().stream().map(t -> (String) t.getPropertyValue("name")).collect(Collectors.joining(","));
	}

	@AfterEach
	void leaveNewModel() throws Exception {
		TalvitecApp.leaveNewModel();
	}

	@Test
	void insertRenameRemoveImportConvert() throws Exception {
		DrawAutomataTest.newModel();
		MainWindow w = TalvitecApp.window;
		// Kept for the finally block, because a successful import moves the import folder to the
		// chosen file's folder.
		File imports = Main.getImportDir();
		File lamp = new File(ClassLoader.getSystemResource("com/talvitec/model/examples/lamp.xml").toURI());
		// A file chooser gets lamp.xml approved; the template selection dialog gets its second row
		// ticked and OK; anything else is answered Yes.
		TalvitecApp.answerDialogs(d -> {
			JFileChooser chooser = TalvitecApp.find(d, JFileChooser.class);
			if (chooser != null) {
				chooser.setSelectedFile(lamp);
				chooser.approveSelection();
				return true;
			}
			if (d instanceof VariableSelectDialog) {
				// Ticks the second template, as a click on its row does.
				JList<?> list = TalvitecApp.find(d, JList.class);
				// getCellBounds(1, 1) is the rectangle of row 1, and the click lands 5 px right of
				// and 2 px below its corner, inside that row.
				Rectangle row = list.getCellBounds(1, 1);
				list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, row.x + 5, row.y + 2, 1, false, MouseEvent.BUTTON1));
			}
			return TalvitecApp.click(d instanceof VariableSelectDialog ? "OK" : "Yes").apply(d);
		});
		try {
			TalvitecApp.onEdt(() -> {
				Document doc = w.getDocument();
				// With one template left, deletion stays disabled.
				assertFalse(w.deleteTemplateAction.isEnabled(), "the last template stays");
				w.addTemplateAction.actionPerformed(null);
				assertEquals("Template,Template0", names(doc));
				assertTrue(w.deleteTemplateAction.isEnabled());

				SystemInspectorTree tree = w.editorTab.navigationTreeView;
				AbstractTemplate added = doc.getTemplateList().get(1);
				// The tree path runs from the document as root to the added template.
				TreePath path = new TreePath(new Object[] { doc, added });
				tree.startEditingAtPath(path);
				TalvitecApp.find(tree, JTextComponent.class).setText("Sender");
				tree.stopEditing();
				assertEquals("Template,Sender", names(doc));

				// Deletion removes Sender, the template added above, and leaves Template.
				w.deleteTemplateAction.actionPerformed(null);
				assertEquals("Template", names(doc));

				w.importTemplateAction.actionPerformed(null);
				// Only User, the ticked second template of lamp.xml, is imported.
				assertEquals("Template,User", names(doc));
				assertEquals(lamp.getParentFile(), Main.getImportDir());
				// One undo takes back the whole import.
				doc.getCommandManager().undo();
				assertEquals("Template", names(doc));

				// Builds a self-loop with a nail on the first location, using the old syntax: a
				// comma between guard parts and := in the assignment.
				Template t = (Template) doc.getTemplates();
				Edge e = t.createEdge();
				e.setSource((com.talvitec.model.core2.AbstractLocation) t.getFirst());
				e.setTarget((com.talvitec.model.core2.AbstractLocation) t.getFirst());
				e.createNail();
				doc.setProperty("declaration", "int x;");
				e.setProperty("guard", "x > 1, (x < 3)");
				e.setProperty("assignment", "x := 0");
				t.insert(e, t.getLast());
				// Conversion turns the guard's comma into && and := into =.
				w.convertAction.actionPerformed(null);
				assertEquals("x > 1 && (x < 3)", e.getPropertyValue("guard"));
				assertEquals("x = 0", e.getPropertyValue("assignment"));

				// The system holder is cleared here and the test waits up to 30 seconds for it to
				// be filled again before switching tabs.
				w.systemHolder.put(null);
			});
			TalvitecApp.waitFor(30, () -> w.systemHolder.get() != null);
			TalvitecApp.onEdt(() -> {
				w.tabs.setSelectedComponent(w.queriesTab);
				// On the Queries tab, inserting and importing templates are disabled.
				assertFalse(w.addTemplateAction.isEnabled(), "only on the Editor tab");
				assertFalse(w.importTemplateAction.isEnabled());
				w.tabs.setSelectedComponent(w.editorTab);
			});
		} finally {
			TalvitecApp.answerDialogs(null);
			Main.setImportDir(imports);
		}
	}

	@Test
	void anImportThatCannotBeReadShowsWhy() throws Exception {
		DrawAutomataTest.newModel();
		MainWindow w = TalvitecApp.window;
		File imports = Main.getImportDir();
		List<String> shown = new ArrayList<>();
		// The chooser is pointed at a file that does not exist in the import folder, and the texts
		// of shown dialogs are collected.
		TalvitecApp.answerDialogs(TalvitecApp.chooseFile(new File(imports, "no-such-model.xml"), shown));
		try {
			TalvitecApp.onEdt(() -> w.importTemplateAction.actionPerformed(null));
			TalvitecApp.waitFor(10, () -> !shown.isEmpty());
		} finally {
			TalvitecApp.answerDialogs(null);
		}
		// The message names the file, the import folder stays where it was, and the template list
		// is unchanged.
		assertTrue(shown.get(0).contains("no-such-model.xml"), shown::toString);
		assertEquals(imports, Main.getImportDir(), "only a read model moves the import folder");
		assertEquals("Template", names(w.getDocument()));
	}
}
