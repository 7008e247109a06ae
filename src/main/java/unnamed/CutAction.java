/*
 * Opens the main window's About dialog when fired; the event is not used.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CutAction extends AbstractAction {

    private MainWindow frame;

    CutAction(final MainWindow systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        frame.showAboutDialog();
    }
}
