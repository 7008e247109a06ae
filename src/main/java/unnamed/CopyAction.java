/*
 * Its only effect is to open the main window's license dialog; the event is not used.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CopyAction extends AbstractAction {

    private MainWindow frame;

    CopyAction(final MainWindow systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        frame.showLicenseDialog();
    }
}
