package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Moves the caret down one line, keeping its horizontal position.
 */
@SuppressWarnings("serial")
public final class CaretDownAction extends AbstractAction
{
	private boolean extendSelection;
	private EditorActionMap editor;

	public CaretDownAction(EditorActionMap editor, boolean extendSelection)
	{
		this.editor = editor;
		this.extendSelection = extendSelection;
	}

	/**
	 * Moves the caret down one line, keeping the offset from the
	 * start of the line the same, or moving to the end of the
	 * line, whichever is closer.
	 */
	public final void actionPerformed(ActionEvent evt)
	{
		int caret = editor.editor.getCaretPosition();

		int line = editor.editor.getCaretLine();
		// On the last line it beeps and leaves the caret and magic position untouched.
		if(line == editor.editor.getLineCount() - 1)
		{
			editor.editor.getToolkit().beep();
			return;
		}

		int magicPosition;
		int mp = editor.editor.getMagicCaretPosition();
		// -1 means no stored column, so the x of the current caret is used.
		if(mp != -1)
			magicPosition = mp;
		else
			magicPosition = editor.editor.offsetToX(line,caret - editor.editor.getLineStartOffset(line));

		caret = editor.editor.getLineStartOffset(line + 1)
			+ editor.editor.xToOffset(line+1,magicPosition);

		if(extendSelection)
			editor.editor.select(editor.editor.getMarkPosition(),caret);
		else
			editor.editor.setCaretPosition(caret);

		// Stored after the move so repeated up and down keys keep the original column across
		// shorter lines.
		editor.editor.setMagicCaretPosition(magicPosition);
	}
}
