/*
 * Action that hands each trigger to the zoomIn method of the process panel it was built with.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ProcessZoomInAction extends AbstractAction {

    private AbstractProcessPanel panel;

    ProcessZoomInAction(AbstractProcessPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        panel.zoomIn();
    }
}
