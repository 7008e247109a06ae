package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Delegates to the editor's showFind and holds no state beyond the editor reference.
 */
final class HideFindAction extends AbstractAction {
    private ProcessTemplateEditor editor;

    HideFindAction(ProcessTemplateEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        editor.showFind();
    }
}
