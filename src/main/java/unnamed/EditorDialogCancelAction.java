/*
 * Closes the editor dialog without calling onOk, so nothing is applied; the button shows the given
 * name.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EditorDialogCancelAction extends AbstractAction {
	private EditorDialog dlg;
	EditorDialogCancelAction(EditorDialog dialog, String name) {
		super(name);
		dlg = dialog;
	}
	public final void actionPerformed(ActionEvent e) {
		dlg.dispose();

	}
}
