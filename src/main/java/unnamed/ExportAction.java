/*
 * Calls exitApplication on the main window when fired; it keeps no other state.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ExportAction extends AbstractAction {

    private MainWindow frame;

    ExportAction(final MainWindow systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        frame.exitApplication();
    }
}
