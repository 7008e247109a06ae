package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ReloadAction extends AbstractAction {

    private MainWindow frame;

    ReloadAction(final MainWindow systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        // disable the reload action
        frame.reloadAction.setEnabled(false);
        // force a disconnect, then enable the reload action again
        frame.engine.forceDisconnect().swingRun(() -> {
            frame.reloadAction.setEnabled(true);
        });

        // Called immediately rather than from the disconnect callback. Only re-enabling the action
        // waits for the disconnect.
        frame.refreshSystem();
    }
}
