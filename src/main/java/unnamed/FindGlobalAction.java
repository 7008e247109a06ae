/*
 * Action that starts a search through the owner's findIn, passing the local find dialog and false.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class FindGlobalAction extends AbstractAction {

    FindGlobalAction(ProcessTemplateEditor processTemplateEditor) {
		owner = processTemplateEditor;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
        owner.findIn(owner.localFindDialog, false);
    }

    private ProcessTemplateEditor owner;
}
