package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.ConvertSyntaxVisitor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ConvertSyntaxAction extends AbstractAction {
	private SystemInspector owner;

	ConvertSyntaxAction(SystemInspector owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The document syntax is rewritten in place only after the user confirms. Any exception,
		// including one from refreshing, goes to the error dialog.
		try {
			String warning = SystemInspector.resourceBundle
					.getString("si_convertAction_warning");
			if (Main.choiceDialog.ask(warning)) {
				owner.getDocument().accept(new ConvertSyntaxVisitor());
				owner.refreshSystem();
			}
		} catch (Exception ex) {
			Main.errorDialog.showException(ex);
		}
	}
}
