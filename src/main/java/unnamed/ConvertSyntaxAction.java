/*
 * Menu action that first asks the user to confirm a localized warning, then runs a
 * syntax-converting visitor over the owner window's document and refreshes the system.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.ConvertSyntaxVisitor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ConvertSyntaxAction extends AbstractAction {
	private MainWindow owner;

	ConvertSyntaxAction(MainWindow owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Any exception, including one thrown by the visitor, is shown in the shared error dialog
		// and not propagated.
		try {
			String warning = MainWindow.resourceBundle
					.getString("si_convertAction_warning");
			if (Main.choiceDialog.confirm(warning)) {
				owner.getDocument().accept(new ConvertSyntaxVisitor());
				owner.refreshSystem();
			}
		} catch (Exception ex) {
			Main.errorDialog.handleThrowable(ex);
		}
	}
}
