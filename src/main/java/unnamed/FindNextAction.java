/*
 * Hides whichever find UI is active, checking in order the editor's local find panel, then the
 * separate find window if it holds a panel, and otherwise the global find panel.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class FindNextAction extends AbstractAction {
    private ProcessTemplateEditor editor;

    FindNextAction(ProcessTemplateEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (editor.localFindDialog.isVisible()) {
            editor.localFindDialog.hideFind();
        } else if (editor.findWindow != null && editor.findWindow.isShowing()) {
            editor.findWindow.close();
        } else {
            editor.globalFindDialog.hideFind();
        }
    }
}
