/*
 * Moves the caret to the end of the word after it on the current line, or past the line break when
 * at line end; with extendSelection set, it extends the selection from the mark instead.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.syntax.jedit.TextUtilities;

@SuppressWarnings("serial")
public final class WordEndAction extends AbstractAction
{
	private boolean extendSelection;
	private EditorActionMap editor;

	public WordEndAction(EditorActionMap editor, boolean extendSelection)
	{
		this.editor = editor;
		this.extendSelection = extendSelection;
	}

	/**
	 * Moves the caret to the end of the word after the caret.
	 */
	public final void actionPerformed(ActionEvent evt)
	{
		int caret = editor.editor.getCaretPosition();
		int lineNo = editor.editor.getCaretLine();
		int lineStart = editor.editor.getLineStartOffset(lineNo);

		// The caret becomes a column within its line, the form findWordEnd works with.
		caret -= lineStart;

		String lineText = editor.editor.getLineText(editor.editor.getCaretLine());

		// At line end there is no word left, so the caret steps over the line break, or beeps at
		// document end.
		if(caret == lineText.length())
		{
			if(lineStart + caret == editor.editor.getDocumentLength())
			{
				editor.editor.getToolkit().beep();
				return;
			}
			else
				caret++;
		}
		else
		{
			// The document's noWordSep property gives extra characters that count as part of a
			// word.
			caret = TextUtilities.findWordEnd(lineText,caret,(String)
				editor.editor.getDocument().getProperty("noWordSep"));
		}

		if(extendSelection)
			editor.editor.select(editor.editor.getMarkPosition(),lineStart + caret);
		else
			editor.editor.setCaretPosition(lineStart + caret);
	}
}
