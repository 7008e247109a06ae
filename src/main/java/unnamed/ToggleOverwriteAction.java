/*
 * Flips the editor's overwrite mode, read from the editor itself, so each call reverses the last.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public final class ToggleOverwriteAction extends AbstractAction
{
	private EditorActionMap editor;

	public ToggleOverwriteAction(EditorActionMap editor)
	{
		this.editor = editor;
	}

	/**
	 * Toggles overwrite mode.
	 */
	public final void actionPerformed(ActionEvent evt)
	{
		editor.editor.setOverwriteEnabled(!editor.editor.isOverwriteEnabled());
	}

}
