/*
 * Triggers the panel's query export when the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

final class ExportQueriesAction extends AbstractAction {
	private QueryPanel queryPanel;

	ExportQueriesAction(QueryPanel queryPanel) {
		this.queryPanel = queryPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// exportQueries catches IOExceptions from writing itself and shows its own error dialog.
		try {
			queryPanel.exportQueries();
		} catch (IOException ex) {
		}
	}
}
