/*
 * Action that, on each trigger, selects all the text of the editor component reached through the
 * given EditorActionMap.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public final class SelectAllTextAction extends AbstractAction
{
	private EditorActionMap editor;

	public SelectAllTextAction(EditorActionMap editor)
	{
		this.editor = editor;
	}

	/**
	 * Selects the whole document.
	 */
	public final void actionPerformed(ActionEvent evt)
	{
		editor.editor.selectAll();
	}
}
