/*
 * Passes the event's action command string to selectConnection, so the firing component's action
 * command decides which connection is chosen.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RunCommandAction extends AbstractAction {

    private MainWindow frame;

    RunCommandAction(final MainWindow systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        frame.selectConnection(e.getActionCommand());
    }
}
