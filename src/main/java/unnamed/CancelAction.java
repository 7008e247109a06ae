/*
 * Closes the preferences dialog by disposing the dialog it was built with, without copying any
 * edited values into the options.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CancelAction extends AbstractAction {
	private PreferencesDialog dialog;

	CancelAction(PreferencesDialog dialog, String name) {
		super(name);
		this.dialog = dialog;
	}

	@Override
  public final void actionPerformed(ActionEvent e) {
		final PreferencesDialog who = dialog;
		who.dispose();
	}
}
