/*
 * Calls saveSystem(false) on the main window whenever fired; ZoomInAction passes true instead.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ZoomOutAction extends AbstractAction {

    private MainWindow frame;

    ZoomOutAction(final MainWindow systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        frame.saveSystem(false);
    }
}
