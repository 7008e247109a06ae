/*
 * Editor dialog for an element's condition or update text and comments, reusing ExpressionEditor
 * with its own layout file.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import javax.swing.JFrame;

@TypeAliases(names = {"editorPanel", "textArea", "comments", "okTextButton", "cancelTextButton"})
public final class ConditionEditor extends ExpressionEditor {

    public ConditionEditor(JFrame owner, Element element, String title) {
        super(owner, element, title, "xml/ConditionEditor.xml");
    }
}
