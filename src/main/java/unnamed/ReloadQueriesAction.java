/*
 * Toolbar or menu action that only delegates to the owner panel's runWhenLicensed.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
final class ReloadQueriesAction extends AbstractAction {
	private QueryPanel owner;

	ReloadQueriesAction(QueryPanel owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		this.owner.runWhenLicensed();
	}

}
