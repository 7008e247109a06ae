/*
 * Moves the caret to the previous line while trying to keep its horizontal pixel position, or
 * drags the selection from the mark there when extendSelection is set.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public final class CaretUpAction extends AbstractAction
{
    private boolean extendSelection;
	private EditorActionMap editor;

	public CaretUpAction(EditorActionMap editor, boolean extendSelection)
	{
		this.editor = editor;
        this.extendSelection = extendSelection;
	}

	/**
	 * Moves the caret up one line.
	 */
	public final void actionPerformed(ActionEvent evt)
	{
		int caret = editor.editor.getCaretPosition();

		int line = editor.editor.getCaretLine();
		if(line == 0)
		{
			editor.editor.getToolkit().beep();
			return;
		}

		int magicPosition;
		// A value of -1 means no x is remembered, so the caret's x on its current line is
		// measured; a remembered x keeps the column steady across shorter lines.
		int mp = editor.editor.getMagicCaretPosition();
		if(mp != -1)
			magicPosition = mp;
		else
			magicPosition = editor.editor.offsetToX(line,caret - editor.editor.getLineStartOffset(line));

		// The remembered x is turned back into a column on the line above and added to that line's
		// start offset.
		caret = editor.editor.getLineStartOffset(line - 1)
			+ editor.editor.xToOffset(line-1,magicPosition);

		if(extendSelection)
			editor.editor.select(editor.editor.getMarkPosition(),caret);
		else
			editor.editor.setCaretPosition(caret);

		// Stored after the move so the next vertical step reuses this x, not the x of the shorter
		// line just reached.
		editor.editor.setMagicCaretPosition(magicPosition);
	}

}
