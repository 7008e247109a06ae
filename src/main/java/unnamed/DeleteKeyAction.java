/*
 * Swing action that the panel binds to Delete, Backspace and shifted arrow keys; it passes each
 * event, with its command string, to whichever tool is current.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteKeyAction extends AbstractAction {
    private EditorPanel2 editor;

    DeleteKeyAction(EditorPanel2 panel) {
        editor = panel;
    }

    /**
     * Forwards the action to the current tool.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        editor.getCurrentTool().onAction(e);
    }
}
