/*
 * Toolbar or menu action that, when triggered, asks the owning editor to switch to the condition
 * tool through showMessage.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ConditionToolAction extends AbstractAction {

	ConditionToolAction(ProcessTemplateEditor processTemplateEditor) {
		owner = processTemplateEditor;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
        owner.showMessage("select-condition-tool");
    }

    private ProcessTemplateEditor owner;
}
