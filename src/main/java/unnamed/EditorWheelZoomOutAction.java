/*
 * Passes a zoom-out request, for example from Ctrl and a downward wheel turn in the editor panel,
 * to the zoom-out action of the template editor's handler.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class EditorWheelZoomOutAction extends AbstractAction {
	private ProcessTemplateEditor owner;

	EditorWheelZoomOutAction(ProcessTemplateEditor processTemplateEditor) {
		owner = processTemplateEditor;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Without a handler the request is dropped.
		if (owner.actionHandler == null)
			return;
		owner.actionHandler.zoomOutAction.actionPerformed(null);
	}
}
