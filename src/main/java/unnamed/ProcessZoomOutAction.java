/*
 * Action that hands each trigger to the zoomOut method of the process panel it was built with.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ProcessZoomOutAction extends AbstractAction {

    private AbstractProcessPanel panel;

    ProcessZoomOutAction(AbstractProcessPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        panel.zoomOut();
    }
}
