package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowAllItemsAction extends AbstractAction
{
    /** Instantiates the action handler for checking all view items.
     * The instantiated handler hides or shows all optional items.
     * @param window the main window */
    ShowAllItemsAction(MainWindow window)
    {
        this.window = window;
    }

    /** Implements the action handler.
     * Sends an open command for all optional items, commanding them
     * to show or hide, depending on the associated boolean parameter stored
     * in the event action command string. */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        boolean value;
        // Only the exact, case-sensitive strings "true" and "false" are accepted; anything else
        // throws.
        if (event.getActionCommand().equals("true"))
        {
            value = true;
        }
        else if (event.getActionCommand().equals("false"))
        {
            value = false;
        }
        else
        {
            throw new RuntimeException("Unknown truth value");
        }
        // Setting a check box does not fire its action, so each item is also sent to the tab
        // below. Keep both lists in step: selection maps to "select" and update to "assign".
        window.showGuardItem.setSelected(value);
        window.showSelectionItem.setSelected(value);
        window.showSyncItem.setSelected(value);
        window.showUpdateItem.setSelected(value);
        window.showInvariantItem.setSelected(value);
        window.showExponentialRateItem.setSelected(value);
        window.showProbabilityItem.setSelected(value);
        window.showCommentsItem.setSelected(value);
        window.currentTab.open("guard", value);
        window.currentTab.open("select", value);
        window.currentTab.open("sync", value);
        window.currentTab.open("assign", value);
        window.currentTab.open("invariant", value);
        window.currentTab.open("exponentialrate", value);
        window.currentTab.open("probability", value);
        window.currentTab.open("comments", value);
    }

    private MainWindow window;
}
