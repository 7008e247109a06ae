/*
 * Swaps the lines touched by the selection with the line below, so the block moves down one line
 * and the selection follows it. It reads the selected lines' text, replaces the span from their
 * first line through the next line with that next line followed by the block, then shifts the
 * selection by the next line's length. All edits sit in one compound edit.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.BadLocationException;

@SuppressWarnings("serial")
public final class DuplicateLineAction extends AbstractAction
{

	private EditorActionMap editor;

	public DuplicateLineAction(EditorActionMap editor){
		this.editor = editor;
	}

	/**
	 * Moves the selection down one line.
	 */
	public final void actionPerformed(ActionEvent evt){
		if(!editor.editor.isEditable()){
			editor.editor.getToolkit().beep();
			return;
		}
		int selectionStart = editor.editor.getSelectionStart();
		final int selectionEnd = editor.editor.getSelectionEnd();
		final int selectionEndLine = editor.editor.getSelectionEndLine();

		// Opened here and closed at the end so the newline insert and the replacement undo as one
		// step.
		editor.editor.beginCompoundEdit();
		final String text = editor.editor.getLinesText(editor.editor.getSelectionStartLine(), selectionEndLine);
		final int offset = editor.editor.getLineStartOffset(editor.editor.getSelectionStartLine());

		final int nextLine = selectionEndLine + 1;
		// When the selection ends on the last line, a newline is appended so there is an empty
		// line below to swap with.
		if(nextLine >= editor.editor.getLineCount()){
			try{
				editor.editor.getDocument().insertString(editor.editor.getDocumentLength(), "\n", null);
			}
			catch(BadLocationException e){
				throw new RuntimeException(e);
			}
		}
		final String nextLineText = editor.editor.getLineText(nextLine);
		// A null text is treated as empty so the concatenation below does not insert the word
		// null.
		final String toInsert = (text == null) ? "" : text;
		final int documentLength = editor.editor.getDocumentLength();
		// The span runs from the start of the first selected line to the end of the next line,
		// minus one, capped at the document length.
		final int length = Math.min(editor.editor.getLineEndOffset(nextLine) - 1, documentLength) - offset;
		editor.editor.setText(offset, length, nextLineText + "\n" + toInsert);
		// The selection moves right by the next line's length plus its newline: a next line "cd"
		// shifts both ends by 3.
		editor.editor.setSelectionStart(selectionStart + nextLineText.length() + 1);
		editor.editor.setSelectionEnd(Math.min(editor.editor.getDocumentLength(), selectionEnd + nextLineText.length() + 1));
		editor.editor.endCompoundEdit();
	}

}
