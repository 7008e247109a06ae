/*
 * Action that re-exports the active editor panel's template to the file stored in the document's
 * "#file" property, using the global editor options and an empty translator.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.ViewOptions;
import com.talvitec.model.system.EmptyTranslator;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

final class RefreshAction extends AbstractAction {

    private ProcessTemplateEditor editor;

    RefreshAction(ProcessTemplateEditor editor) {
        this.editor = editor;
    }

    public final void actionPerformed(ActionEvent e) {
        EditorPanel2 panel = this.editor.getActiveEditor();
        // Nothing is exported when the active panel has no template.
        if (panel.template != null) {
            EditorCanvas canvas = panel.canvas;
            ViewOptions options = Main.editorOptions;
            canvas.exportTemplate((File) canvas.template.getDocument().getPropertyValue("#file"), options,
                    new EmptyTranslator());
        }
    }
}
