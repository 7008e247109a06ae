/*
 * Expression editor dialog laid out from the update editor XML, with a title from the caller; its
 * behavior comes from ExpressionEditor.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import javax.swing.JFrame;

@TypeAliases(names = {"editorPanel", "textArea", "comments", "okTextButton", "cancelTextButton"})
public final class UpdateEditor extends ExpressionEditor {
    public UpdateEditor(JFrame parent, Element location, String title) {
        super(parent, location, title, "xml/UpdateEditor.xml");
    }
}
