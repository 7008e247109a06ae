/*
 * Swing action that zooms the owning tab's trace scroll pane in by a factor of 1.2 each time it
 * runs.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
final class MscZoomInAction extends AbstractAction {
    private SimulatorBase owner;

    MscZoomInAction(SimulatorBase owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        owner.zoomer.zoomBy(1.2);
    }
}
