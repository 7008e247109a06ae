/*
 * Swing action that forwards to the main window's zoom-out action with a null event, and does
 * nothing when the tab has no main window.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
final class WheelZoomOutAction extends AbstractAction {
    private SimulatorBase owner;

    WheelZoomOutAction(SimulatorBase owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (owner.simulator != null) {
            owner.simulator.zoomOutAction.actionPerformed(null);
        }
    }
}
