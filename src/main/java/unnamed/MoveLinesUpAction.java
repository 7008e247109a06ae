/*
 * Swaps the lines touched by the selection with the line above, so the block moves up one line and
 * the selection moves with its text. All edits sit in one compound edit.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public final class MoveLinesUpAction extends AbstractAction
{

	private EditorActionMap editor;

	public MoveLinesUpAction(EditorActionMap editor){
		this.editor = editor;
	}

	/**
	 * Moves the selection up one line.
	 */
	public final void actionPerformed(ActionEvent evt){
		if(!editor.editor.isEditable()){
			editor.editor.getToolkit().beep();
			return;
		}
		final int selectionStart = editor.editor.getSelectionStart();
		final int selectionEnd = editor.editor.getSelectionEnd();
		final int selectionEndLine = editor.editor.getSelectionEndLine();

		final int previousLine = editor.editor.getSelectionStartLine() - 1;
		// With the selection on the first line there is nothing above, so it returns silently.
		if(previousLine < 0) return;
		final String previousLineText = editor.editor.getLineText(previousLine);
		String movedLines = editor.editor.getLinesText(editor.editor.getSelectionStartLine(), selectionEndLine);
		final int offset = editor.editor.getLineStartOffset(previousLine);
		final int documentLength = editor.editor.getDocumentLength();
		// The span runs from the start of the line above to the end of the last selected line,
		// minus one, capped at the document length, and is replaced by the block followed by the
		// line above.
		final int lim = Math.min(editor.editor.getLineEndOffset(selectionEndLine) -1, documentLength);
		final int length = lim - offset;
		editor.editor.beginCompoundEdit();
		editor.editor.setText(offset, length, movedLines + "\n" + previousLineText);
		// Both ends move left by the line above's length plus its newline: a line "xy" above
		// shifts them by 3.
		editor.editor.setSelectionStart(selectionStart - previousLineText.length() - 1);
		editor.editor.setSelectionEnd(selectionEnd - previousLineText.length() - 1);
		editor.editor.endCompoundEdit();
	}

}
