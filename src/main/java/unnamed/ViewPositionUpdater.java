/*
 * Runnable that moves a viewport to a stored view position when run, used with
 * SwingUtilities.invokeLater to defer the scroll.
 */
package unnamed;

import java.awt.Point;

import javax.swing.JViewport;

final class ViewPositionUpdater implements Runnable {
    private JViewport viewport;
    private Point position;

    public ViewPositionUpdater(JViewport pane, Point lastPosition) {
        this.viewport = pane;
        this.position = lastPosition;
    }
    @Override
    public final void run() {
        viewport.setViewPosition(position);
    }
}
