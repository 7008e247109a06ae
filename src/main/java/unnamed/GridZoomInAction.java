package unnamed;

import com.talvitec.model.core2.CommonConstants;
import com.talvitec.model.core2.lsc.LscConstants;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Widens the active editor's grid spacing by one fixed step, and enables the editor's redo action
 * once the spacing is above the minimum.
 */
final class GridZoomInAction extends AbstractAction {
    private ProcessTemplateEditor editor;

    GridZoomInAction(ProcessTemplateEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        EditorPanel2 panel = this.editor.getActiveEditor();
        panel.canvas.setGridSpacing(panel.canvas.gridSpacing + LscConstants.GRIDCHANGE);
        // Reads the spacing after setGridSpacing, so the check sees the value that call stored.
        if (panel.canvas.gridSpacing > CommonConstants.GRIDMIN) {
            this.editor.redoAction.setEnabled(true);
        }

    }
}
