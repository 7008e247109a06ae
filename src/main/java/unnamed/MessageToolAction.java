/*
 * Toolbar or menu action that, when triggered, asks the owning editor to switch to the message
 * tool through showMessage.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class MessageToolAction extends AbstractAction {

	MessageToolAction(ProcessTemplateEditor processTemplateEditor) {
		owner = processTemplateEditor;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
        owner.showMessage("select-message-tool");
    }

    private ProcessTemplateEditor owner;
}
