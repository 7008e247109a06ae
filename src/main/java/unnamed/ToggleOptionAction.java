package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;

final class ToggleOptionAction extends AbstractAction
{
    /** Instantiates the action handler for toggling the view items.
     * The instantiated handler toggles the view for one of the optional items.
     * @param window the main window */
    ToggleOptionAction(MainWindow window)
    {
        this.window = window;
    }

    /** Implements the action handler.
     * Toggles the view for one of the options in the current tab.
     * The command name argument determines which optional item is toggled. */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        // The source must be a JCheckBoxMenuItem. Its state after the click decides whether the
        // item named by the action command is shown or hidden.
        window.currentTab.open(event.getActionCommand(), ((JCheckBoxMenuItem)  event.getSource()).getState());
    }

    private MainWindow window;
}
