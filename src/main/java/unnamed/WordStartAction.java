/*
 * Moves the caret to the start of the word before it on the current line, or back over the
 * previous line break when at column zero; with extendSelection set, it extends the selection from
 * the mark instead.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.syntax.jedit.TextUtilities;

@SuppressWarnings("serial")
public final class WordStartAction extends AbstractAction
{
	private boolean extendSelection;
	private EditorActionMap editor;

	public WordStartAction(EditorActionMap editor, boolean extendSelection)
	{
		this.editor = editor;
		this.extendSelection = extendSelection;
	}

	/**
	 * Moves the caret to the beginning of the word before the caret.
	 */
	public final void actionPerformed(ActionEvent evt)
	{
		int caret = editor.editor.getCaretPosition();
		int lineNo = editor.editor.getCaretLine();
		int lineStart = editor.editor.getLineStartOffset(lineNo);

		// The caret becomes a column within its line, the form findWordStart works with.
		caret -= lineStart;

		String lineText = editor.editor.getLineText(editor.editor.getCaretLine());

		// At column zero it steps back over the line break to the end of the previous line, or
		// beeps on the first line.
		if(caret == 0)
		{
			if(lineStart == 0)
			{
				editor.editor.getToolkit().beep();
				return;
			}
			else
				caret--;
		}
		else
		{
			// The noWordSep property lists extra characters that count as word characters when the
			// word start is found.
			caret = TextUtilities.findWordStart(lineText,caret,(String)
				editor.editor.getDocument().getProperty("noWordSep"));
		}

		if(extendSelection)
			editor.editor.select(editor.editor.getMarkPosition(),lineStart + caret);
		else
			editor.editor.setCaretPosition(lineStart + caret);
	}
}
