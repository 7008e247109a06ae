/*
 * Swing action that disposes the given message dialog whenever it fires, closing its window.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseAction extends AbstractAction {
	private MessageDialog dialog;

	CloseAction(MessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
