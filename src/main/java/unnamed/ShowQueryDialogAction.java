/*
 * Opens a PlotComposer window over the current query list and document repository, sized 800 by
 * 600 multiplied by the global font scale.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowQueryDialogAction extends AbstractAction {
	private QueryPanel queryPanel;

	ShowQueryDialogAction(QueryPanel queryPanel) {
		this.queryPanel = queryPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		PlotComposer p = new PlotComposer(queryPanel, queryPanel.queryListModel.queries, queryPanel.documentRepository);
		// Example: fontScale 1.5 gives a 1200 by 900 window.
		p.setSize(Math.round(800 * Main.mainOptions.fontScale), 
			Math.round(600 * Main.mainOptions.fontScale));
		p.setVisible(true);
	}
}
