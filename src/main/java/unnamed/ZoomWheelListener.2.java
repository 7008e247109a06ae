package unnamed;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

final class ZoomWheelListener implements MouseWheelListener {
    private SimulatorBase owner;

    ZoomWheelListener(SimulatorBase owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseWheelMoved(MouseWheelEvent event) {
        // Only Ctrl+wheel zooms, and a rotation of zero does nothing.
        if (event.isControlDown()) {
            // A negative rotation, with the wheel turned away from the user, zooms in.
            if (event.getWheelRotation() < 0) {
                owner.wheelZoomInAction.actionPerformed(null);
            } else if (event.getWheelRotation() > 0) {
                owner.wheelZoomOutAction.actionPerformed(null);
            }
        } else if (owner.mainArea.getParent() != null) {
            owner.mainArea.getParent().dispatchEvent(event);
        }
    }
}
