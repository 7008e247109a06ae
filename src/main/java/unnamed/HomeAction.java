/*
 * Moves the caret, or extends the selection from the mark, to the line start; when
 * "InputHandler.homeEnd" is TRUE, repeated presses cycle from line start to the first visible
 * position and then to offset 0.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class HomeAction extends AbstractAction
{
	private boolean extendSelection;
	private EditorActionMap inputHandler;
	public HomeAction(EditorActionMap IH, boolean extendSelection) {
		this.inputHandler = IH;
		this.extendSelection = extendSelection;
	}
	@Override public final void actionPerformed(ActionEvent evt) {
		int caret = inputHandler.editor.getCaretPosition();
		int firstVisibleLine = inputHandler.editor.getFirstLine();
		int firstOfLine = inputHandler.editor.getLineStartOffset(
			inputHandler.editor.getCaretLine());

		int firstVisibleLine2 = (firstVisibleLine == 0 ? 0 :
			firstVisibleLine + inputHandler.editor.getElectricScroll());
		int firstVisible = inputHandler.editor.getLineStartOffset(firstVisibleLine2);
		// With the caret at offset 0 it only beeps.
		if(caret == 0) {
			inputHandler.editor.getToolkit().beep();
			return;
		}
		else if(Boolean.TRUE.equals(inputHandler.editor.getClientProperty(
		    "InputHandler.homeEnd")))
		{
			// Cycle: mid-line goes to line start, line start goes to the first visible position,
			// and that position goes to 0.
			if(caret == firstVisible)
				caret = 0;
			else if(caret == firstOfLine)
				caret = firstVisible;
			else
				caret = firstOfLine;
		}
		else
			caret = firstOfLine;

		if(extendSelection)
			inputHandler.editor.select(inputHandler.editor.getMarkPosition(),caret);
		else
			inputHandler.editor.setCaretPosition(caret);
	}
}
