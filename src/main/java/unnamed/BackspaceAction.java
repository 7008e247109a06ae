/*
 * Backspace handler for the editor: deletes the selection if there is one, otherwise the single
 * character before the caret.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.BadLocationException;

public final class BackspaceAction extends AbstractAction
{
	private EditorActionMap inputHandler;
	public BackspaceAction(EditorActionMap IH) {this.inputHandler = IH;}
	@Override public final void actionPerformed(ActionEvent evt) {
		// A read-only editor, like a caret at offset 0 below, only beeps and changes nothing.
		if(!inputHandler.editor.isEditable()) {
			inputHandler.editor.getToolkit().beep();
			return;
		}
		if(inputHandler.editor.getSelectionStart() != inputHandler.editor.getSelectionEnd()) {
			inputHandler.editor.setSelectedText("");
		} else {
			int caret = inputHandler.editor.getCaretPosition();

			if(caret == 0) {
				inputHandler.editor.getToolkit().beep();
				return;
			}
			try
			{
				// Removes the one character at caret - 1; a BadLocationException is printed to
				// stderr and otherwise ignored.
				inputHandler.editor.getDocument().remove(caret - 1,1);
			}
			catch(BadLocationException ex)
			{
				ex.printStackTrace();	
			}
		}
	}
}
