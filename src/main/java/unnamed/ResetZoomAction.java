/*
 * Resets a process panel's zoom to 0.75 times the global font scale, e.g. 1.5 at font scale 2.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ResetZoomAction extends AbstractAction {

    private AbstractProcessPanel panel;

    ResetZoomAction(AbstractProcessPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        panel.setZoom(0.75 * Main.mainOptions.fontScale);
    }

}
