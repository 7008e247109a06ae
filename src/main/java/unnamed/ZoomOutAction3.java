package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ZoomOutAction3 extends AbstractAction {
	private ProcessTemplateEditor owner;

	ZoomOutAction3(ProcessTemplateEditor processTemplateEditor) {
		owner = processTemplateEditor;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Does nothing until actionHandler is set; forwards with a null event.
		if (owner.actionHandler == null)
			return;
		owner.actionHandler.zoomOutAction.actionPerformed(null);
	}
}
