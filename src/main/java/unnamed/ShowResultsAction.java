/*
 * Hides the find panel. If its results pane was visible, it first stores SeparateWindow as the
 * find position in the main options.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowResultsAction extends AbstractAction {
    private FindDialog findPanel;

    ShowResultsAction(FindDialog findPanel) {
        this.findPanel = findPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (this.findPanel.resultsPane.isVisible()) {
            Main.mainOptions.setFindPosition(FindPosition.SeparateWindow);
        }

        this.findPanel.hideFind();
    }
}
