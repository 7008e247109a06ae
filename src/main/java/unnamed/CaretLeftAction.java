/*
 * Moves the caret one character left in the editor held by the EditorActionMap; when built with
 * extendSelection set, it instead stretches the selection from the mark to the new offset.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public final class CaretLeftAction extends AbstractAction
{
    private boolean extendSelection;
	private EditorActionMap editor;

	public CaretLeftAction(EditorActionMap editor, boolean extendSelection)
	{
		this.editor = editor;
        this.extendSelection = extendSelection;
	}

	/**
	 * Moves the caret left one character.
	 */
	public final void actionPerformed(ActionEvent evt)
	{
		int caretPos = editor.editor.getCaretPosition();
		// At offset zero there is nothing to the left, so it beeps and leaves caret and selection
		// as they are.
		if(caretPos == 0)
			editor.editor.getToolkit().beep();
		else if(extendSelection)
			editor.editor.select(editor.editor.getMarkPosition(),caretPos - 1);
		else
			editor.editor.setCaretPosition(caretPos - 1);
	}
}
