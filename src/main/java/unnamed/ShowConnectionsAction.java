package unnamed;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

final class ShowConnectionsAction extends AbstractAction
{
    /** Instantiates the show connections dialog action handler.
     * @param window the main window */
    ShowConnectionsAction(MainWindow window)
    {
        this.window = window;
    }

    /** Implements the action handler.
     * Shows a dialog with the current engine connections. */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        // The dialog gets a snapshot of the connections. The new dialog replaces any reference
        // held in statusDialog.
        ArrayList connections = new ArrayList<>(window.engine.getConnections().values());
        window.statusDialog = new ConnectionsDialog(window, connections);
    }

    private MainWindow window;
}
