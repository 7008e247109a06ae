/*
 * Resets the result of each query selected in the owner's list to a fresh, empty QueryResult, then
 * repaints the list so the status icons and messages update; an out-of-range index silently ends
 * the loop.
 */
package unnamed;

import com.talvitec.model.core2.QueryList;
import com.talvitec.model.core2.QueryResult;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
final class ClearResultsAction extends AbstractAction {
	private QueryPanel owner;

	ClearResultsAction(QueryPanel owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		try {
			final int selectedIndices[] = this.owner.queryJList.getSelectedIndices();
			if (selectedIndices.length > 0) {
				QueryList queries = this.owner.queryListModel.queries;
				for (int index : selectedIndices)
					queries.get(index).setResult(new QueryResult());
			}
			this.owner.queryJList.repaint();
		} catch (ArrayIndexOutOfBoundsException ignore) {
		}
	}

}
