/*
 * Deletes from the caret back to the start of the word, found by TextUtilities.findWordStart on
 * the caret line's text with the document's "noWordSep" property passed along; any selection is
 * removed first.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.BadLocationException;

import org.syntax.jedit.TextUtilities;

public final class BackspaceWordAction extends AbstractAction
{
	private EditorActionMap inputHandler;
	public BackspaceWordAction(EditorActionMap IH) {this.inputHandler = IH;}
	@Override public final void actionPerformed(ActionEvent evt) {
		int selectionStart = inputHandler.editor.getSelectionStart();
		// Offsets below are computed from selectionStart as read before this deletion.
		if(selectionStart != inputHandler.editor.getSelectionEnd())
			inputHandler.editor.setSelectedText("");

		int line = inputHandler.editor.getCaretLine();
		int lineStart = inputHandler.editor.getLineStartOffset(line);
		int dot = selectionStart - lineStart;

		String lineText = inputHandler.editor.getLineText(inputHandler.editor.getCaretLine());
		// At the start of a line, dot becomes -1 so only the one character just before lineStart,
		// the preceding line break, is removed; at offset 0 of the document it beeps instead.
		if(dot == 0) {
			if(lineStart == 0) {
				inputHandler.editor.getToolkit().beep();
				return;
			}
			dot--;
		} else {
			dot = TextUtilities.findWordStart(lineText,dot,
				(String)inputHandler.editor.getDocument()
				.getProperty("noWordSep"));
		}

		try {
			// Length is selectionStart minus the target offset; e.g. lineStart 10, selectionStart
			// 16 and word start at column 2 give remove(12, 4).
			inputHandler.editor.getDocument().remove(lineStart + dot,
				selectionStart - (lineStart + dot));
		}
		catch(BadLocationException e)
		{
			e.printStackTrace();	
		}
	}
}
