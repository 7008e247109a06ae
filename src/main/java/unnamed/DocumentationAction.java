/*
 * Action that opens the documentation address in a browser through Main.openBrowser whenever it is
 * triggered.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DocumentationAction extends AbstractAction {
	private MainWindow owner;

	DocumentationAction(MainWindow owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		Main.openBrowser(Main.DOCUMENTATION_URL);
	}
}
