/*
 * Editor dialog for an element's name and comments. The constructor loads both properties into a
 * text field and a text area in the scaled code font. onOk writes the trimmed texts back as two
 * property commands.
 */
package unnamed;

import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.Element;

import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;

@TypeAliases(names = {"editorPanel", "nameControl", "comments", "okTextButton", "cancelTextButton"})
public final class InstanceLineEditor extends EditorDialog {

    private JTextField nameControl;
    private JTextArea comments;

    public InstanceLineEditor(JFrame owner, Element element) {
        // The public constructor always uses the title "Edit".
        this(owner, element, "Edit");
    }

    private InstanceLineEditor(JFrame owner, Element element, String title) {
        super(owner, element, title, "xml/InstanceLineEditor.xml");
        // Tab navigation is enabled only for the comments area, not for the name field.
        enableTabNavigation(this.comments);
        this.nameControl.setText(getStringProperty("name"));
        this.comments.setText(getStringProperty("comments"));
        Font font = DocumentPrototype.codeFontScaled;
        this.nameControl.setFont(font);
        this.comments.setFont(font);
        pack();
        setLocationRelativeTo(owner);
    }

    public final void onOk() {
        Command command = createSetPropertyCommand("name", this.nameControl.getText().trim());
        Command command2 = createSetPropertyCommand("comments", this.comments.getText().trim());
        // Both commands are passed to one execute call rather than executed one by one.
        element.getTemplate().getCommandManager().execute(new Command[]{command, command2});
    }
}
