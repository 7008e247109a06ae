/*
 * Toolbar or menu action that, when triggered, asks the owning editor to switch to the
 * branching-point tool through showMessage.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class BranchingPointToolAction extends AbstractAction {

	BranchingPointToolAction(ProcessTemplateEditor processTemplateEditor) {
		owner = processTemplateEditor;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
        owner.showMessage("select-branching-point-tool");
    }

    private ProcessTemplateEditor owner;
}
