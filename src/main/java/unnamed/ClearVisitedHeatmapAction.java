package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ClearVisitedHeatmapAction extends AbstractAction {
    private MainWindow window;

    ClearVisitedHeatmapAction(MainWindow mainWindow) {
        window = mainWindow;
    }

    public final void actionPerformed(ActionEvent e) {
        // The heatmap toggle is unchecked before coverage is rebuilt from the toggles.
        window.markVisitedHeatmap.setSelected(false);
        window.verificationTab.updateCoverage();
    }
}
