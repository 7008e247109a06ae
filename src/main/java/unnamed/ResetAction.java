/*
 * Calls refreshSystem on the main window each time it fires; the event is not used.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ResetAction extends AbstractAction {

    private MainWindow frame;

    ResetAction(final MainWindow systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        frame.refreshSystem();
    }
}
