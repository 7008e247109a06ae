/*
 * Lowers the grid spacing of the editor panel that is active when the action fires, subtracting
 * LscConstants.GRIDCHANGE from its canvas's current value, then compares the result with
 * CommonConstants.GRIDMIN.
 */
package unnamed;

import com.talvitec.model.core2.CommonConstants;
import com.talvitec.model.core2.lsc.LscConstants;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class GridZoomOutAction extends AbstractAction {

    private ProcessTemplateEditor editor;

    GridZoomOutAction(ProcessTemplateEditor editor) {
        this.editor = editor;
    }

    public final void actionPerformed(ActionEvent e) {
        // The panel is looked up on every call, so the action follows whichever editor is active.
        EditorPanel2 panel = this.editor.getActiveEditor();
        // Each zoom-out lowers the current panel's grid spacing by one GRIDCHANGE step.
        panel.canvas.setGridSpacing(panel.canvas.gridSpacing - LscConstants.GRIDCHANGE);
        if (panel.canvas.gridSpacing <= CommonConstants.GRIDMIN) {
            this.editor.redoAction.setEnabled(false);
        }
    }
}
