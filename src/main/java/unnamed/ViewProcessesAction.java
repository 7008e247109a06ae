/*
 * Asks the selected tab to choose its visible processes; when that tab is not a SimulatorBase the
 * action does nothing.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ViewProcessesAction extends AbstractAction {
    private MainWindow window;

    ViewProcessesAction(MainWindow mainWindow) {
        window = mainWindow;
    }

    final public void actionPerformed(ActionEvent e) {
        Component comp = window.tabs.getSelectedComponent();
        if (comp instanceof SimulatorBase) {
            ((SimulatorBase) window.tabs.getSelectedComponent()).selectVisibleProcesses();
        }
    }
}
