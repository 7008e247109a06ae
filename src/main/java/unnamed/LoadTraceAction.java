/*
 * Swing action that calls the owning tab's openTrace, which shows the trace file dialog and loads
 * the chosen trace.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
final class LoadTraceAction extends AbstractAction {
    private SimulatorBase owner;

    LoadTraceAction(SimulatorBase owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        owner.openTrace();
    }
}
