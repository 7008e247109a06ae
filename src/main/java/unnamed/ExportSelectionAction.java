/*
 * Swing action that calls exportMsc(true) on the owning simulator tab's scroll pane; the trace
 * export action passes false instead.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
final class ExportSelectionAction extends AbstractAction {
    private SimulatorBase owner;

    ExportSelectionAction(SimulatorBase owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        owner.zoomer.exportMsc(true);
    }
}
