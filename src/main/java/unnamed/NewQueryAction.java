/*
 * Inserts a new blank query at the selected row, pushing that row down, or at the end of the list
 * when nothing is selected.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class NewQueryAction extends AbstractAction {
	private QueryPanel queryPanel;

	NewQueryAction(QueryPanel queryPanel) {
		this.queryPanel = queryPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		int index = queryPanel.queryJList.getSelectedIndex();
		// getSelectedIndex gives the lowest selected row, or -1 when there is no selection.
		if (index == -1) {
			index = queryPanel.queryListModel.getSize();
		}
		queryPanel.insertQuery(index);
	}
}
