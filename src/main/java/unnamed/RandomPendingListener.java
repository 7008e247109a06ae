/*
 * Marks a random step as pending on the simulator tab, setting the flag before asking the tab to
 * schedule an update.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RandomPendingListener implements ActionListener 
{
    private SymbolicSimulatorTab owner;

    RandomPendingListener(SymbolicSimulatorTab owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.randomPending = true; 
        owner.scheduleUpdate(); 
    }
}
