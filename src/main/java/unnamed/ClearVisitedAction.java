package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ClearVisitedAction extends AbstractAction {
    private MainWindow window;

    ClearVisitedAction(MainWindow mainWindow) {
        window = mainWindow;
    }

    public final void actionPerformed(ActionEvent e) {
        // The toggle is unchecked before coverage is rebuilt from the toggles.
        window.markVisited.setSelected(false);
        window.verificationTab.updateCoverage();
    }
}
