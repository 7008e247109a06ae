/*
 * Disposes the editor dialog when its window is closed, as cancelling does, so onOk is never
 * called on this path.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class EditorDialogCloseListener extends WindowAdapter {
	private EditorDialog editorDialog;
	EditorDialogCloseListener(EditorDialog parameter) {
		editorDialog = parameter;
	}
	public final void windowClosing(WindowEvent e) {
		editorDialog.dispose();

	}
}
