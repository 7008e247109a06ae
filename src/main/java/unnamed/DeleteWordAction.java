/*
 * Deletes forward from the caret to the end of the word, found by TextUtilities.findWordEnd on the
 * caret line's text with the document's "noWordSep" property; any selection is removed first.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.BadLocationException;

import org.syntax.jedit.TextUtilities;

public final class DeleteWordAction extends AbstractAction
{
	private EditorActionMap inputHandler;
	public DeleteWordAction(EditorActionMap IH) {this.inputHandler = IH;}
	@Override public final void actionPerformed(ActionEvent evt) {
		int selectionStart = inputHandler.editor.getSelectionStart();
		if(selectionStart != inputHandler.editor.getSelectionEnd())
			inputHandler.editor.setSelectedText("");
		int line = inputHandler.editor.getCaretLine();
		int lineStart = inputHandler.editor.getLineStartOffset(line);
		int dot = selectionStart - lineStart;

		String lineText = inputHandler.editor.getLineText(inputHandler.editor.getCaretLine());
		// At the end of a line, dot++ stretches the range over the line break so the next line is
		// joined on; at the end of the document it beeps instead.
		if(dot == lineText.length()) {
			if(lineStart + dot == inputHandler.editor.getDocumentLength()) {
				inputHandler.editor.getToolkit().beep();
				return;
			}
			dot++;
		} else {
			dot = TextUtilities.findWordEnd(lineText,dot,
				(String)inputHandler.editor.getDocument()
				.getProperty("noWordSep"));
		}
		try
		{
			// The range runs from the pre-deletion selectionStart to lineStart + dot; e.g.
			// lineStart 20, selectionStart 23 and word end at column 7 give remove(23, 4).
			inputHandler.editor.getDocument().remove(selectionStart,
				(lineStart + dot) - selectionStart);
		}
		catch(BadLocationException e)
		{
			e.printStackTrace();	
		}
	}
}
