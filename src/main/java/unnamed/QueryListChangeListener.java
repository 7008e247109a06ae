/*
 * Keeps the query panel in step with additions to and removals from the query list: it refreshes
 * the enabled actions, hooks the row-refresh listener onto each new query and selects the new row.
 */
package unnamed;

import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryListListener;

import javax.swing.SwingUtilities;

final class QueryListChangeListener implements QueryListListener {
	private QueryPanel queryPanel;

	QueryListChangeListener(QueryPanel queryPanel) {
		this.queryPanel = queryPanel;
	}

	@Override
	public final void queryAdded(final Query query, final int index) {
		queryPanel.updateActions();
		query.addListener(queryPanel.queryPropertyListener);
		// Selecting later lets the pending list update reach the JList first; the new row then
		// becomes the only selection and is scrolled into view.
		SwingUtilities.invokeLater(() -> {
			queryPanel.queryJList.setSelectedIndex(index);
			queryPanel.queryJList.ensureIndexIsVisible(index);
		});
	}

	@Override
	public final void queryRemoved(Query query, int i) {
		queryPanel.updateActions();
	}
}
