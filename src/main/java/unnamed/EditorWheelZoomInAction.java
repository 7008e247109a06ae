/*
 * Passes a zoom-in request, for example from Ctrl and an upward wheel turn in the editor panel, to
 * the zoom-in action of the template editor's handler.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class EditorWheelZoomInAction extends AbstractAction {
	private ProcessTemplateEditor owner;

	EditorWheelZoomInAction(ProcessTemplateEditor processTemplateEditor) {
		owner = processTemplateEditor;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Without a handler the request is dropped.
		if (owner.actionHandler == null)
			return;
		owner.actionHandler.zoomInAction.actionPerformed(null);
	}
}
