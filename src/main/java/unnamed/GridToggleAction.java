/*
 * Shows or hides the grid from the state of a check-box menu item. The state is stored in the view
 * options and applied to both the diagram and the structure views, and then the active editor is
 * repainted.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;

final class GridToggleAction extends AbstractAction {

    GridToggleAction(ProcessTemplateEditor processTemplateEditor) {
		owner = processTemplateEditor;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
        // The action expects a JCheckBoxMenuItem as its source; any other source fails this cast.
        JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
        boolean gridShown = item.getState();
        ProcessTemplateEditor v = owner;
        v.viewOptions.showGrid = gridShown;
        v.diagramView.setGridVisible(gridShown);
        v.structureView.setGridVisible(gridShown);
        v.getActiveEditor().repaint();
    }

    private ProcessTemplateEditor owner;
}
