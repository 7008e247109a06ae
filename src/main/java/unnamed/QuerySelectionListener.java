/*
 * Loads the single selected query into the editor, clears the editor when nothing is selected, and
 * disables editing while several rows are selected.
 */
package unnamed;

import com.talvitec.model.core2.Query;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class QuerySelectionListener implements ListSelectionListener {
	private QueryPanel queryPanel;

	QuerySelectionListener(QueryPanel queryPanel) {
		this.queryPanel = queryPanel;
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		int[] indices = queryPanel.queryJList.getSelectedIndices();
		if (indices.length > 1) {
			// While disabled, the editor keeps its previous query.
			queryPanel.queryEditor.setEnabled(false);
		} else {
			queryPanel.queryEditor.setEnabled(true);
			int index = queryPanel.queryJList.getSelectedIndex();
			if (index != -1) {
				queryPanel.queryEditor.setQuery(queryPanel.queryListModel.queries.get(index));
			} else {
				// The cast picks the Query overload of setQuery.
				queryPanel.queryEditor.setQuery((Query)null);
			}
		}
	}
}
