/*
 * Asks for a target directory, starting from the current document's "#file" property or else the
 * application's current directory. It then writes the panel's collected successful outcomes there;
 * cancelling the dialog writes nothing.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Document;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

final class SaveTestCasesAction
	extends AbstractAction
{
	@SuppressWarnings("hiding")
  SaveTestCasesAction(TestCasePanel context) {
		this.context = context;
	}
	private TestCasePanel context;

@Override
public final void actionPerformed(ActionEvent evt)
{
	Document document;
	File     file;

	document = context.documentValue.get();
	file     = (File)document.getPropertyValue("#file");
	if (file == null)
		file = Main.getCurrentDir ();

	final JFileChooser chooser = new JFileChooser(file.getAbsolutePath ());
	chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	chooser.setSelectedFile(file);
	chooser.setName("testcases");
	// Climbs parent by parent to the nearest existing path, so a model whose folder was deleted
	// still opens the dialog in a real directory.
	for (; !file.exists(); file = file.getParentFile());
	chooser.setCurrentDirectory(file);

	if (chooser.showSaveDialog(context) == JFileChooser.APPROVE_OPTION) {
		file = chooser.getSelectedFile();
	} else file = null;

	if (file == null) return;
	// Writes only the collected successful outcomes into the chosen directory.
	context.verifier.writeTestCases(file, context.coverageItems);
}
}
