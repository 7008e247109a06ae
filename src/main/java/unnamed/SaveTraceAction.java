/*
 * Swing action that calls the owning tab's saveTrace, which shows the save dialog and writes the
 * trace model to the chosen file.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
final class SaveTraceAction extends AbstractAction {
    private SimulatorBase owner;

    SaveTraceAction(SimulatorBase owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        owner.saveTrace();
    }
}
