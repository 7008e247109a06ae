/*
 * Toolbar or menu action that, when triggered, asks the owning editor to switch to the selection
 * tool through showMessage.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SelectToolAction extends AbstractAction {

    SelectToolAction(ProcessTemplateEditor processTemplateEditor) {
		owner = processTemplateEditor;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
        owner.showMessage("select-select-tool");
    }

    private ProcessTemplateEditor owner;
}
