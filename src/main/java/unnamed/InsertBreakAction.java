/*
 * Enter handler: replaces the selection with a newline plus the caret line's leading spaces and
 * tabs, and adds a four-space indent after an opening brace, all inside one compound edit.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class InsertBreakAction extends AbstractAction
{
	private EditorActionMap inputHandler;
	public InsertBreakAction(EditorActionMap IH) {this.inputHandler = IH;}
	@Override public final void actionPerformed(ActionEvent evt) {
		if(!inputHandler.editor.isEditable())
		{
			inputHandler.editor.getToolkit().beep();
			return;
		}

		int caretLine = inputHandler.editor.getCaretLine();
		String line = inputHandler.editor.getLineText(caretLine);

		String noIndent = "";
		// Copies the leading run of spaces and tabs, e.g. a line starting tab, space, space, "x"
		// gives tab, space, space.
		for(char c : line.toCharArray())
		{
			if(c == ' ' || c == '\t')
				noIndent += c;
			else
				break;
		}

		int firstLineHome = inputHandler.editor.getLineStartOffset(inputHandler.editor.getSelectionStartLine());
		// Column of the selection start within its line, taken before anything is inserted so the
		// brace tests below use the original position.
		int caretPosition = inputHandler.editor.getSelectionStart() - firstLineHome;
		inputHandler.editor.beginCompoundEdit();

		inputHandler.editor.setSelectedText("\n" + noIndent);

		int lidx = line.indexOf('{');
		int ridx = line.indexOf('}');
		// Only the first '{' and first '}' on the line are looked at. With the caret between an
		// adjacent "{}" (noIndent empty), "if {}" becomes "if {", then "    " on a new line
		// holding the caret, then "}" on the line after.
		boolean manualIndent = lidx != -1 && lidx < caretPosition;
		if(manualIndent && ridx == (lidx + 1) && caretPosition == ridx) {
			inputHandler.editor.setSelectedText("    \n" + noIndent);
			inputHandler.editor.setCaretPosition(inputHandler.editor.getCaretPosition() - (1 + noIndent.length()));
		}
		else if(manualIndent && ridx == -1)
		{
			inputHandler.editor.setSelectedText("    ");
		}

		inputHandler.editor.getDocument().endCompoundEdit();
	}
}
