/*
 * Pastes from the clipboard into the main window, but only when confirmUnsavedChanges returns
 * true; otherwise the action does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ConnectAction extends AbstractAction {

    private MainWindow frame;

    ConnectAction(final MainWindow systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        if (frame.confirmUnsavedChanges()) {
            frame.pasteFromClipboard();
        }
    }
}
