/*
 * Action that hides the owner's local find dialog when triggered.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class HideLocalFindAction extends AbstractAction {

    HideLocalFindAction(ProcessTemplateEditor processTemplateEditor) {
		owner = processTemplateEditor;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
        owner.localFindDialog.hideFind();
    }

    private ProcessTemplateEditor owner;
}
