/*
 * Swing action that zooms the trace scroll pane by 1/1.2, the inverse of one zoom-in step in
 * factor terms.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
final class MscZoomOutAction extends AbstractAction {
    private SimulatorBase owner;

    MscZoomOutAction(SimulatorBase owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        owner.zoomer.zoomBy(1.0 / 1.2);
    }
}
