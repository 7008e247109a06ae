package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu or key binding for the panel's zoomIn: factor 1.2, capped at 1000.
 */
final class ZoomInAction5 extends AbstractAction {

    private ZoomablePanel2 panel;

    ZoomInAction5(ZoomablePanel2 panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        panel.zoomIn();
    }
}
