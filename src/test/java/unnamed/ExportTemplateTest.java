/*
 * Exports the template of a fresh model as SVG through the export dialog, which a handler fills in
 * and confirms. It then checks that the file holds SVG markup, that its folder becomes the export
 * folder, and that the action is disabled off the Editor tab. The finally block drops the handler
 * and restores the earlier export folder.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.gui.Main;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.freehep.graphicsbase.util.export.ExportFileType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File > Export writes the shown template as a picture in the format picked in the export dialog. */
class ExportTemplateTest {
	@TempDir
	Path dir;

	@AfterEach
	void leaveNewModel() throws Exception {
		TalvitecApp.leaveNewModel();
	}

	@Test
	void exportsTheTemplateAsSvg() throws Exception {
		DrawAutomataTest.newModel();
		MainWindow w = TalvitecApp.window;
		// Kept so the finally block can restore it, since the export replaces it with the temp
		// folder.
		File exports = Main.getExportDir();
		File svg = dir.resolve("Template.svg").toFile();
		TalvitecApp.answerDialogs(d -> {
			TalvitecApp.find(d, JTextField.class).setText(svg.getPath());
			JComboBox<?> types = TalvitecApp.find(d, JComboBox.class);
			// There is no break, so if several entries list svg the last one stays selected;
			// matching by extension rather than by index keeps the test independent of the list's
			// order.
			for (int i = 0; i < types.getItemCount(); i++)
				if (Arrays.asList(((ExportFileType) types.getItemAt(i)).getExtensions()).contains("svg"))
					types.setSelectedIndex(i);
			return TalvitecApp.click("OK").apply(d);
		});
		try {
			TalvitecApp.onEdt(() -> {
				assertTrue(w.exportTemplateAction.isEnabled());
				w.exportTemplateAction.actionPerformed(null);
			});
			assertTrue(Files.readString(svg.toPath()).contains("<svg"));
			assertEquals(dir.toFile().getAbsoluteFile(), Main.getExportDir(), "the folder is remembered");
			TalvitecApp.onEdt(() -> {
				w.tabs.setSelectedComponent(w.queriesTab);
				assertFalse(w.exportTemplateAction.isEnabled(), "only on the Editor tab");
				w.tabs.setSelectedComponent(w.editorTab);
			});
		} finally {
			TalvitecApp.answerDialogs(null);
			Main.setExportDir(exports);
		}
	}
}
