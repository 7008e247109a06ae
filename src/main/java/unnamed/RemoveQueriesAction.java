/*
 * Removes the selected queries through the query list's command manager, using one command for a
 * single row or a batch for several. It then selects the row now sitting where the last removed
 * one was, clamped to the end of the list.
 */
package unnamed;

import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.RemoveQueryCommand;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
final class RemoveQueriesAction extends AbstractAction {
	private QueryPanel owner;

	RemoveQueriesAction(QueryPanel owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent v) {
		QueryListModel m = this.owner.queryListModel;
		int selectedIndices[] = this.owner.queryJList.getSelectedIndices();
		if (selectedIndices.length > 0) {
			Command commands[];
			if (selectedIndices.length == 1)
				m.queries.getCommandManager()
						.execute(new RemoveQueryCommand(m.queries, selectedIndices[0]));
			else {
				// remove from the highest index down so the remaining indices stay valid
				for (int i = 0, l = (commands = new Command[selectedIndices.length]).length; i < l; ++i)
					commands[i] = new RemoveQueryCommand(m.queries, selectedIndices[l - 1 - i]);
				m.queries.getCommandManager().execute(commands);
			}
			// getSelectedIndices is ascending, so removing rows 2, 5 and 7 gives 7-3+1=5, lowered
			// to 3 if only four rows remain.
			int selectedIndex = Integer.min(selectedIndices[selectedIndices.length - 1]
					- selectedIndices.length + 1, this.owner.queryListModel.getSize() - 1);
			this.owner.queryJList.clearSelection();
			this.owner.queryJList.setSelectedIndex(selectedIndex);
		}
	}

}
