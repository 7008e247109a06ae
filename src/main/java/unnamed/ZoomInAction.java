/*
 * Calls saveSystem(true) on the main window; ZoomOutAction makes the same call with false.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ZoomInAction extends AbstractAction {

    private MainWindow frame;

    ZoomInAction(final MainWindow systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        frame.saveSystem(true);
    }
}
