package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CancelAction2 extends AbstractAction {
	private EditorDialog dlg;
	CancelAction2(EditorDialog dialog, String name) {
		super(name);
		dlg = dialog;
	}
	public final void actionPerformed(ActionEvent e) {
		// Disposes without onOk, so no command is executed.
		dlg.dispose();

	}
}
