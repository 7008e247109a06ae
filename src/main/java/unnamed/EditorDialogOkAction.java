/*
 * Applies the editor dialog through onOk and then disposes it; the button shows the given name.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EditorDialogOkAction extends AbstractAction {
	private EditorDialog dlg;
	EditorDialogOkAction(EditorDialog editorDialog, String name) {

		super(name);
		dlg = editorDialog;
	}
	public final void actionPerformed(ActionEvent e) {

		// onOk runs before dispose, so the dialog closes only after the edits are applied.
		dlg.onOk();
		dlg.dispose();
	}
}
