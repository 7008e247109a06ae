/*
 * Scrolls the editor up one screen of lines and moves the caret up the same number of lines to a
 * line start, or extends the selection from the mark to there.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public final class PageUpAction extends AbstractAction
{

    private boolean extendSelection;
	private EditorActionMap editor;

	public PageUpAction(EditorActionMap editor, boolean extendSelection)
	{
		this.editor = editor;
        this.extendSelection = extendSelection;
	}

	/**
	 * Scrolls up by the number of lines visible in the editor.
	 */
	public final void actionPerformed(ActionEvent evt)
	{
		int firstLine = editor.editor.getFirstLine();
		int visibleLines = editor.editor.getVisibleLines();
		int caretLine = editor.editor.getCaretLine();

		if(firstLine < visibleLines) firstLine = visibleLines;

		editor.editor.setFirstLine(firstLine - visibleLines);

		int caret = editor.editor.getLineStartOffset(Math.max(0,caretLine - visibleLines));
		if(extendSelection)
			editor.editor.select(editor.editor.getMarkPosition(),caret);
		else
			editor.editor.setCaretPosition(caret);
	}

}
