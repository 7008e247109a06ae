/*
 * Scrolls the editor down one screen of lines and moves the caret down the same number of lines to
 * a line start, or extends the selection from the mark to there.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public final class PageDownAction extends AbstractAction
{
	private boolean extendSelection;
	private EditorActionMap editor;

	public PageDownAction(EditorActionMap editor, boolean extendSelection)
	{
		this.editor = editor;
		this.extendSelection = extendSelection;
	}

	/**
	 * Scrolls down by the number of lines visible in the editor.
	 */
	public final void actionPerformed(ActionEvent evt)
	{
		int scrollLineCount = editor.editor.getLineCount();
		int firstLine = editor.editor.getFirstLine();
		int visibleLines = editor.editor.getVisibleLines();
		int caretLine = editor.editor.getCaretLine();

		// The new top line is one page below the current one.
		firstLine += visibleLines;

		// Near the end the top is clamped so the last page fills the view: 100 lines, 20 visible,
		// a new top of 85 becomes 80.
		if(firstLine + visibleLines >= scrollLineCount - 1)
			firstLine = scrollLineCount - visibleLines;

		editor.editor.setFirstLine(firstLine);

		// The caret moves a page down from its own line, capped at the last line, and lands at
		// that line's start.
		int caret = editor.editor.getLineStartOffset(Math.min(editor.editor.getLineCount() - 1,
				caretLine + visibleLines));
		if(extendSelection)
			editor.editor.select(editor.editor.getMarkPosition(),caret);
		else
			editor.editor.setCaretPosition(caret);
	}
}
