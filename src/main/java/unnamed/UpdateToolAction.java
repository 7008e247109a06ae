/*
 * Toolbar or menu action that, when triggered, asks the owning editor to switch to the update tool
 * through showMessage.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class UpdateToolAction extends AbstractAction {

	UpdateToolAction(ProcessTemplateEditor processTemplateEditor) {
		owner = processTemplateEditor;
	}

	@Override
    public final void actionPerformed(ActionEvent e) {
        owner.showMessage("select-update-tool");
    }
    private ProcessTemplateEditor owner;
}
