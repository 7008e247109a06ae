/*
 * Snaps the active editor's template to that panel's grid size by running a SnapCommand through
 * the template's command manager; nothing happens when the editor has no template.
 */
package unnamed;

import com.talvitec.model.core2.SnapCommand;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class AlignToGridAction extends AbstractAction {

    private ProcessTemplateEditor editor;

    AlignToGridAction(ProcessTemplateEditor editor) {
        this.editor = editor;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        EditorPanel2 panel = this.editor.getActiveEditor();
        if (panel.template != null) {
            panel.template.getCommandManager().execute(new SnapCommand(panel.template, panel.getGridSize()));
        }
    }
}
