/*
 * Moves the caret one character right in the editor held by the EditorActionMap, or, with
 * extendSelection set, extends the selection from the mark to the new offset.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public final class CaretRightAction extends AbstractAction
{
	private boolean extendSelection;
	private EditorActionMap editor;

	public CaretRightAction(EditorActionMap editor, boolean extendSelection)
	{
		this.editor = editor;
		this.extendSelection = extendSelection;
	}

	/**
	 * Moves the caret right one character.
	 */
	public final void actionPerformed(ActionEvent evt)
	{
		int caretPos = editor.editor.getCaretPosition();
		// A caret equal to the document length sits after the last character, so it cannot advance
		// and the action only beeps.
		if(caretPos == editor.editor.getDocumentLength())
			editor.editor.getToolkit().beep();
		else if(extendSelection)
			editor.editor.select(editor.editor.getMarkPosition(),caretPos + 1);
		else
			editor.editor.setCaretPosition(caretPos + 1);
	}
}
