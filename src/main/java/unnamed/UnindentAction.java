/*
 * Removes one level of four-space indentation from the selected lines of the editor, or beeps when
 * it is read-only.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public final class UnindentAction extends AbstractAction
{

	private EditorActionMap editor;

	public UnindentAction(EditorActionMap editor){
		this.editor = editor;
	}

	/**
	 * Removes four spaces of indentation from the selected lines.
	 */
	public final void actionPerformed(ActionEvent evt){
		if(!editor.editor.isEditable()){
			editor.editor.getToolkit().beep();
			return;
		}
		editor.editor.beginCompoundEdit();
		// Only newlines followed by four spaces lose them, so lines with fewer leading spaces stay
		// unchanged.
		editor.editor.replaceOnSelectedLines("\n    ", "\n");
		editor.editor.endCompoundEdit();
	}

}
