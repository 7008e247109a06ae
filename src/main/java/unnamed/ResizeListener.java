/*
 * Relays insertions and removals in a dialog's text fields to resizeToPreferredHeight, deferred by
 * invokeLater so the size is measured after the edit is applied; attribute changes are ignored.
 */
package unnamed;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class ResizeListener implements DocumentListener {
	private EditorDialog editorDialog;
	ResizeListener(EditorDialog parameter) {
		editorDialog = parameter;

	}
	public final void insertUpdate(DocumentEvent e) {
		EditorDialog e2;
		e2 = editorDialog;
		SwingUtilities.invokeLater(() -> e2.resizeToPreferredHeight());

	}
	public final void removeUpdate(DocumentEvent e) {
		EditorDialog e2;
		e2 = editorDialog;
		SwingUtilities.invokeLater(() -> e2.resizeToPreferredHeight());
	}
	public final void changedUpdate(DocumentEvent e) {
	}

}
