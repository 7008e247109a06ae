/*
 * Imports templates from another model file. The user picks a file, its templates are listed in a
 * selection dialog, and each chosen template is cloned, imported into the current document and
 * inserted with the document's last node as the reference. All insertions are run as one batch
 * through the document's command manager.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.InsertNodeCommand;
import com.talvitec.model.core2.Template;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;

final class ImportTemplatesAction extends AbstractAction {
	private MainWindow owner;

	ImportTemplatesAction(MainWindow owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			owner.openFileChooser.setDirectory(Main.getImportDir());
			if (owner.openFileChooser.chooseFile(MainWindow.resourceBundle
					.getString("si_importFrom"))) {
				MainWindow window = owner;
				Document doc = owner.createXmlLoader().load(
						owner.openFileChooser.selectedFile.toURI());

				ArrayList<AbstractTemplate> templates = new ArrayList<AbstractTemplate>();
				ArrayList<String> names = new ArrayList<String>();
				final boolean[] selected;
				// TemplateCollector fills templates and names in step, so index i in selected,
				// options and templates always refers to the same template.
				doc.acceptSafe(new TemplateCollector(templates, names));
				selected = new boolean[templates.size()];
				String[] options = names.toArray(new String[templates.size()]);

				try {
					if (VariableSelectDialog
							.choose(window, MainWindow.resourceBundle
									.getString("si_chooseTemplates"), options,
									selected)) {
						ArrayList<Command> cmds = new ArrayList<Command>();
						for (int i = 0; i < selected.length; i++) {
							if (selected[i]) {
								// A clone is inserted, so the document loaded from the file is not
								// modified. importInto is called with the target document before
								// the insert command is built.
								Template t = (Template) ((AbstractTemplate) templates
										.get(i)).clone();
								t.importInto(window.getDocument());
								cmds.add(new InsertNodeCommand(window
										.getDocument().getCommandManager(),
										window.getDocument(), window
												.getDocument().getLast(), t));
							}
						}
						// All commands are passed to execute in a single call; if nothing was
						// selected, the array is empty.
						window.getDocument().getCommandManager()
								.execute((Command[]) cmds.toArray(new Command[0]));
					}
				} catch (CloneNotSupportedException e1) {
					assert false;
				}

				// The import directory is remembered even when the selection dialog is cancelled,
				// but not when loading the file throws.
				Main.setImportDir(owner.openFileChooser.selectedFile.getParentFile());
			}
		} catch (IOException ex) {
			// Only IOException is caught, and the user sees just its message.
			Main.errorDialog.showMessage(ex.getMessage());
		}
	}
}
