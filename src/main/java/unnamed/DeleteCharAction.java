/*
 * Deletes forward in the editor as the Delete key does: the selection when there is one, otherwise
 * the single character after the caret.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.BadLocationException;

public final class DeleteCharAction extends AbstractAction
{
	private EditorActionMap inputHandler;
	public DeleteCharAction(EditorActionMap IH) {this.inputHandler = IH;}
	@Override public final void actionPerformed(ActionEvent evt) {
		// A read-only editor only beeps and keeps its text.
		if(!inputHandler.editor.isEditable()) {
			inputHandler.editor.getToolkit().beep();
			return;
		}

		if(inputHandler.editor.getSelectionStart() != inputHandler.editor.getSelectionEnd()) {
			inputHandler.editor.setSelectedText("");
		} else {
			int caret = inputHandler.editor.getCaretPosition();
			// With the caret at the end of the document there is no following character, so it
			// beeps instead.
			if(caret == inputHandler.editor.getDocumentLength()) {
				inputHandler.editor.getToolkit().beep();
				return;
			}
			try
			{
				inputHandler.editor.getDocument().remove(caret,1);
			}
			catch(BadLocationException ex)
			{
				ex.printStackTrace();	
			}
		}
	}
}
