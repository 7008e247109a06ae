/*
 * Inserts a new blank query directly below the last selected row of the query list.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class AppendQueryAction extends AbstractAction {
	private QueryPanel queryPanel;

	AppendQueryAction(QueryPanel queryPanel) {
		this.queryPanel = queryPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		int index = queryPanel.queryJList.getMaxSelectionIndex() + 1;
		// getMaxSelectionIndex returns -1 when nothing is selected, so 0 here means the query is
		// appended at the end.
		if (index == 0) {
			index = queryPanel.queryListModel.getSize();
		}
		queryPanel.insertQuery(index);
	}
}
