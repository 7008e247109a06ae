/*
 * Handles typed bracket characters in an editable editor. An opening brace, bracket or parenthesis
 * inserts its pair with the caret left between them. A closing one steps over the same character
 * already after the selection. Any other command text is inserted as is, and a read-only editor
 * only beeps.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * <code>Action</code> that inserts matching parentheses, brackets and braces,
 * and steps over a closing one that is already there.
 */
public final class BracketInsertAction extends AbstractAction {

    private EditorActionMap editor;

    public BracketInsertAction(EditorActionMap editorMap) {
        this.editor = editorMap;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        if (editor.editor.isEditable()) {
            switch (cmd) {
                case "{":
                    editor.editor.overwriteSetSelectedText("{}");
                    // Moving back one from where the insertion leaves the caret puts it between
                    // the pair, so typing continues inside; "[" and "(" below do the same.
                    editor.editor.setCaretPosition(editor.editor.getCaretPosition() - 1);
                    break;
                case "}":
                case ")":
                case "]":
                    // getText(selectionEnd, 1) reads the one character after the selection. If it
                    // equals the typed closer, the selection is cleared and the caret passes the
                    // existing closer, so typing ")" before ")" adds no second one.
                    if (cmd.equals(editor.editor.getText(editor.editor.getSelectionEnd(), 1))) {
                        editor.editor.overwriteSetSelectedText("");
                        editor.editor.setCaretPosition(editor.editor.getCaretPosition() + 1);
                    } else {
                        editor.editor.overwriteSetSelectedText(cmd);
                    }
                    break;
                case "[":
                    editor.editor.overwriteSetSelectedText("[]");
                    editor.editor.setCaretPosition(editor.editor.getCaretPosition() - 1);
                    break;
                case "(":
                    editor.editor.overwriteSetSelectedText("()");
                    editor.editor.setCaretPosition(editor.editor.getCaretPosition() - 1);
                    break;
                default:
                    editor.editor.overwriteSetSelectedText(cmd);
                    break;
            }
        } else {
            editor.editor.getToolkit().beep();
        }
    }
}
