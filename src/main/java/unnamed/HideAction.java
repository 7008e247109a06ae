/*
 * Hides the owner's process panel at the index its system gives this panel's title, then lays out
 * and repaints the main area.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class HideAction extends AbstractAction {

    private AbstractProcessPanel panel;

    HideAction(AbstractProcessPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        SimulatorBase simulatorBase = panel.owner;
        String name = panel.title;
        SimulatorBase owner = simulatorBase;
        int i;
        // A negative index means the title is not a known process, so nothing changes.
        if ((i = simulatorBase.systemHolder.get().getProcessIndex(name)) >= 0) {
            SimulatorBase owner1 = owner;
            owner.processPanels[i].setVisible(false);
            // Revalidating lets the layout reclaim the hidden panel's space, and the repaint
            // clears what it drew.
            owner1.mainArea.revalidate();
            owner1.mainArea.repaint();
        }
    }

}
