/*
 * Copies a checkbox menu item's state into the view options and into both the diagram and
 * structure views.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;

final class SnapToGridAction extends AbstractAction {
    private ProcessTemplateEditor editor;

    SnapToGridAction(ProcessTemplateEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // The event source must be a JCheckBoxMenuItem, or the cast throws ClassCastException.
        boolean snapToGrid = ((JCheckBoxMenuItem) event.getSource()).getState();
        this.editor.viewOptions.snapToGrid = snapToGrid;
        this.editor.diagramView.setSnapToGrid(snapToGrid);
        this.editor.structureView.setSnapToGrid(snapToGrid);
    }
}
