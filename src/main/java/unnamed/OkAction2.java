package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class OkAction2 extends AbstractAction {
	private EditorDialog dlg;
	OkAction2(EditorDialog editorDialog, String name) {

		super(name);
		dlg = editorDialog;
	}
	public final void actionPerformed(ActionEvent e) {

		// Commands are built from field values before the dialog is disposed.
		dlg.onOk();
		dlg.dispose();
	}
}
