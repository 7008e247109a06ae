/*
 * Moves the caret to offset 0 or, when built with extendSelection, selects from the mark position
 * back to the start; EditorActionMap registers one of each mode as "document-home" and
 * "select-doc-home".
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class DocumentHomeAction extends AbstractAction
{
	private boolean extendSelection;
	private EditorActionMap inputHandler;
	public DocumentHomeAction(EditorActionMap IH, boolean extendSelection) {
		this.inputHandler = IH;
		this.extendSelection = extendSelection;
	}
	@Override public final void actionPerformed(ActionEvent evt) {
		if(extendSelection)
		{
			inputHandler.editor.select(inputHandler.editor.getMarkPosition(),0);
		}
		else
			inputHandler.editor.setCaretPosition(0);
	}
}
