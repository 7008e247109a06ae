/*
 * Moves the caret, or extends the selection from the mark, toward the end of the line; when the
 * editor's "InputHandler.homeEnd" client property is TRUE, repeated presses step from line end to
 * the last visible position and then to the document end.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class EndAction extends AbstractAction
{
	private boolean extendSelection;
	private EditorActionMap inputHandler;
	public EndAction(EditorActionMap IH, boolean extendSelection) {
		this.inputHandler = IH;
		this.extendSelection = extendSelection;
	}
	@Override public final void actionPerformed(ActionEvent evt) {
		int caret = inputHandler.editor.getCaretPosition();

		// One less than the caret line's end offset from getLineEndOffset.
		int lastOfLine = inputHandler.editor.getLineEndOffset(
			inputHandler.editor.getCaretLine()) - 1;
		int lastVisibleLine = (inputHandler.editor.getFirstLine() + inputHandler.editor.getVisibleLines());
		if(lastVisibleLine >= inputHandler.editor.getLineCount()) {
			lastVisibleLine = Math.min(inputHandler.editor.getLineCount() - 1,
				lastVisibleLine);
		}
		else
			lastVisibleLine -= (inputHandler.editor.getElectricScroll() + 1);
		int lastVisible = inputHandler.editor.getLineEndOffset(lastVisibleLine) - 1;
		int lastDocument = inputHandler.editor.getDocumentLength();
		// With the caret already at the document end it only beeps, in both modes.
		if(caret == lastDocument) {
			inputHandler.editor.getToolkit().beep();
			return;
		}
		else if(Boolean.TRUE.equals(inputHandler.editor.getClientProperty(
		    "InputHandler.homeEnd")))
		{
			// Cycle: mid-line goes to line end, line end goes to the last visible position, and
			// that position goes to the document end.
			if(caret == lastVisible)
				caret = lastDocument;
			else if(caret == lastOfLine)
				caret = lastVisible;
			else
				caret = lastOfLine;
		}
		else
			caret = lastOfLine;

		if(extendSelection)
			inputHandler.editor.select(inputHandler.editor.getMarkPosition(),caret);
		else
			inputHandler.editor.setCaretPosition(caret);
	}
}
