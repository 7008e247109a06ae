/*
 * Flips the editor's rectangular selection mode, read from the editor itself, so each call
 * reverses the last one.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public final class ToggleRectangularSelectionAction extends AbstractAction
{
	private EditorActionMap editor;

	public ToggleRectangularSelectionAction(EditorActionMap editor)
	{
		this.editor = editor;
	}

	/**
	 * Toggles rectangular selection mode.
	 */
	public final void actionPerformed(ActionEvent evt)
	{
		editor.editor.setSelectionRectangular(!editor.editor.isSelectionRectangular());
	}

}
