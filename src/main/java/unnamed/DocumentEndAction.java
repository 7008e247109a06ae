/*
 * Moves the caret to the end of the document or, when built with extendSelection, selects from the
 * mark position to there; the document length is the offset just past the last character.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public	final class DocumentEndAction extends AbstractAction
{
	private boolean extendSelection;
	private EditorActionMap inputHandler;
	public DocumentEndAction(EditorActionMap IH, boolean extendSelection) {
		this.inputHandler = IH;
		this.extendSelection = extendSelection;
	}
	@Override public final void actionPerformed(ActionEvent evt) {
		if(extendSelection)
		{
			inputHandler.editor.select(inputHandler.editor.getMarkPosition(),
				inputHandler.editor.getDocumentLength());
		}
		else
			inputHandler.editor.setCaretPosition(inputHandler.editor.getDocumentLength());
	}
}
