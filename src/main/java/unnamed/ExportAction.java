package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Exits the application through the frame. The event is not used.
 */
final class ExportAction extends AbstractAction {

    private SystemInspector frame;

    ExportAction(final SystemInspector systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        frame.exitApplication();
    }
}
