package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class NailToolAction extends AbstractAction {

	NailToolAction(ProcessTemplateEditor processTemplateEditor) {
		owner = processTemplateEditor;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
        // Same string NailTool returns from getToolName; both must match.
        owner.showMessage("select-nail-tool");
    }

    private ProcessTemplateEditor owner;
}
