/*
 * Forwards show and hide events of SplitPanel's children to SplitPanel.update, so the layout
 * follows their visibility; resize and move events are ignored.
 */
package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class VisibilityListener implements ComponentListener {

    private SplitPanel owner;
    VisibilityListener(SplitPanel owner){
        this.owner = owner;
    }

    @Override
    public final void componentResized(final ComponentEvent e) {

    }

    @Override
    public final void componentMoved(final ComponentEvent e) {

    }

    @Override
    public final void componentShown(final ComponentEvent e) {
        owner.update();
    }

    @Override
    public final void componentHidden(final ComponentEvent e) {
        owner.update();
    }

}
