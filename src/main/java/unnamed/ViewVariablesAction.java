/*
 * Asks the selected tab to update its layout; when that tab is not a SimulatorBase the action does
 * nothing.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ViewVariablesAction extends AbstractAction {
    private MainWindow window;

    ViewVariablesAction(MainWindow mainWindow) {
        window = mainWindow;
    }

    final public void actionPerformed(ActionEvent e) {
        Component comp = window.tabs.getSelectedComponent();
        if (comp instanceof SimulatorBase) {
            ((SimulatorBase) window.tabs.getSelectedComponent()).updateLayout();
        }
    }
}
