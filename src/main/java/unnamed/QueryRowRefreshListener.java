/*
 * Listens for property changes on a query. A changed formula clears the query's stored result. The
 * query's row is then selected in the query list and redrawn.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;

final class QueryRowRefreshListener extends AbstractEventListener {
	private QueryPanel queryPanel;
	
	QueryRowRefreshListener(QueryPanel queryPanel) {
		this.queryPanel = queryPanel;
	}
	
	@Override
	public final void propertyChanged(Property property, String key, Object from, Object to) {
		Query query = (Query)property.getParent();

		// Only a change of the formula voids the result; changes to any other property keep it.
		if (property == query.getFormulaProperty()) {
			query.setResult(new QueryResult());
		}
		QueryListModel listModel = (QueryListModel)queryPanel.queryJList.getModel();
		
		int index = queryPanel.queryListModel.queries.indexOf(query);
		queryPanel.queryJList.setSelectedIndex(index);
		listModel.notifyElementChanged(index);
	}
}
