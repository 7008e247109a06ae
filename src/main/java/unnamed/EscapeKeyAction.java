package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EscapeKeyAction extends AbstractAction {
    private EditorPanel2 editor;

    EscapeKeyAction(EditorPanel2 panel) {
        editor = panel;
    }

    /**
     * Forwards the action to the current tool and to the forwarded action, if any.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        editor.getCurrentTool().onAction(e);

        // The tool handles Escape first; forwardedAction then runs only when it has been set.
        if (editor.forwardedAction != null) {
            editor.forwardedAction.actionPerformed(e);
        }
    }
}
