/*
 * On a window-closing request, closes the find dialog only while the panel given at construction
 * is still in the dialog's content pane.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class FindWindowCloseListener extends WindowAdapter {
    private FindDialog findPanel;
    private FindDialog2 dialog;

    FindWindowCloseListener(FindDialog2 dialog, FindDialog findPanel) {
        this.dialog = dialog;
        this.findPanel = findPanel;
    }

    @Override
    public final void windowClosing(WindowEvent event) {
        // JDialog.add places the panel in the content pane, so this parent check tells whether the
        // panel is currently hosted here.
        if (this.findPanel.getParent() == this.dialog.getContentPane()) {
            this.dialog.close();
        }

    }
}
