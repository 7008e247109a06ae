/*
 * Relays each query addition or removal from the list to the owning list model as a single-index
 * interval event whose source is this listener.
 */
package unnamed;

import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryListListener;

final class QueryListModelListener implements QueryListListener {

	private QueryListModel owner;

	QueryListModelListener(QueryListModel model) {
		this.owner = model;
	}

	public final void queryAdded(Query query, int index) {
		this.owner.fireIntervalAdded(this, index, index);
	}

	public final void queryRemoved(Query query, int index) {
		this.owner.fireIntervalRemoved(this, index, index);
	}
}
