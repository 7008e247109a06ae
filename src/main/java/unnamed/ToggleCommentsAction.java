/*
 * Flips the owner's verifying flag, which makes rows show short formulas instead of comments. It
 * relabels the toggle button and its tooltip for the new mode and repaints the list so every row
 * redraws.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
final class ToggleCommentsAction extends AbstractAction {
	private QueryPanel owner;

	ToggleCommentsAction(QueryPanel owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		this.owner.verifying = !this.owner.verifying;
		this.owner.toggle.setText(
				this.owner.verifying ? QueryPanel.messages.getString("v_toggleComments")
						: QueryPanel.messages.getString("v_toggleQueries"));
		this.owner.toggle.setToolTipText(this.owner.verifying
				? QueryPanel.messages.getString("v_toggleComments_tt")
				: QueryPanel.messages.getString("v_toggleQueries_tt"));
		this.owner.queryJList.repaint();
	}

}
