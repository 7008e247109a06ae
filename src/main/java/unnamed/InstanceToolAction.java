/*
 * Toolbar or menu action that, when triggered, asks the owning editor to switch to the instance
 * tool through showMessage.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class InstanceToolAction extends AbstractAction {

	InstanceToolAction(ProcessTemplateEditor processTemplateEditor) {
		owner = processTemplateEditor;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
        owner.showMessage("select-instance-tool");
    }

    private ProcessTemplateEditor owner;
}
