/*
 * Toolbar or menu action that, when triggered, asks the owning editor to switch to the prechart
 * tool through showMessage.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PrechartToolAction extends AbstractAction {

	PrechartToolAction(ProcessTemplateEditor processTemplateEditor) {
		owner = processTemplateEditor;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
        owner.showMessage("select-prechart-tool");
    }

    private ProcessTemplateEditor owner;
}
