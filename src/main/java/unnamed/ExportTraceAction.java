/*
 * Swing action that calls exportMsc(false) on the owning simulator tab's scroll pane; the
 * selection export action passes true.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
final class ExportTraceAction extends AbstractAction {
    private SimulatorBase owner;

    ExportTraceAction(SimulatorBase owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        owner.zoomer.exportMsc(false);
    }
}
