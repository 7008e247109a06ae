/*
 * Replaces every current match of the find panel with its replacement text through the panel's
 * command manager, then refreshes the results with one search.
 */
package unnamed;

import com.talvitec.model.core2.Command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ExecuteCommandAction extends AbstractAction {
    private FindDialog findPanel;

    ExecuteCommandAction(FindDialog findPanel) {
        this.findPanel = findPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        Command command = this.findPanel.replaceAllCommand(this.findPanel.matches, this.findPanel.replacementText());
        // The flag is true only while the replace command runs, and it is cleared before the
        // explicit search below.
        this.findPanel.suppressSearch = true;
        this.findPanel.commandManager.execute(command);
        this.findPanel.suppressSearch = false;
        this.findPanel.search();
    }
}
