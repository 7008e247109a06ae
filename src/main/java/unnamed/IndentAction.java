/*
 * Indents code in the editor held by the EditorActionMap: four spaces at the caret with no
 * selection, or four spaces after each newline within the selected lines.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public final class IndentAction extends AbstractAction
{

	private EditorActionMap editor;

	public IndentAction(EditorActionMap editor){
		this.editor = editor;
	}

	/**
	 * Indents the selected lines, or inserts four spaces when nothing is selected.
	 */
	public final void actionPerformed(ActionEvent evt){
		// A read-only editor gets a beep and no change.
		if(!editor.editor.isEditable()){
			editor.editor.getToolkit().beep();
			return;
		}
		final int selectionStart = editor.editor.getSelectionStart();
		final int selectionEnd = editor.editor.getSelectionEnd();

		if(selectionStart == selectionEnd){
			// With an empty selection the four spaces are written through the overwrite-aware
			// insert, so overwrite mode applies.
			editor.editor.overwriteSetSelectedText("    ");
		}
		else{
			editor.editor.beginCompoundEdit();
			// Every newline in the selected lines gains four spaces after it, inside one compound
			// edit so undo removes the whole indent at once.
			editor.editor.replaceOnSelectedLines("\n", "\n    ");
			editor.editor.endCompoundEdit();
		}
	}

}
