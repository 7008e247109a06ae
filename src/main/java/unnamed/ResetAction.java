package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Refreshes the frame's system without first forcing a disconnect.
 */
final class ResetAction extends AbstractAction {

    private SystemInspector frame;

    ResetAction(final SystemInspector systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        frame.refreshSystem();
    }
}
