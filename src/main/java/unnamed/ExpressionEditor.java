/*
 * Editor dialog for an element's expression text and its comments. The constructor fills two text
 * areas from the element's properties in the scaled code font. onOk trims both texts and writes
 * them back through the template's command manager in one execute call.
 */
package unnamed;

import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.lsc.Update;

import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JTextArea;

public class ExpressionEditor extends EditorDialog {

    private JTextArea textArea;
    private JTextArea comments;
    private final String kind;

    public ExpressionEditor(JFrame owner, Element element, String title, String layoutName) {
        super(owner, element, title, layoutName);
        enableTabNavigation(this.textArea);
        enableTabNavigation(this.comments);
        // Update elements edit the "update" property and all others edit "condition". onOk reuses
        // the same key, so it writes back to the property it read.
        kind = element instanceof Update ? "update" : "condition";
        this.textArea.setText(getStringProperty(kind));
        this.comments.setText(getStringProperty("comments"));
        Font font = DocumentPrototype.codeFontScaled;
        this.textArea.setFont(font);
        this.comments.setFont(font);
        pack();
        setLocationRelativeTo(owner);
    }

    @Override
    public final void onOk() {
        String value = textArea.getText().trim();
        String commentsValue = comments.getText().trim();
        Command command1 = createSetPropertyCommand(kind, value);
        Command command2 = createSetPropertyCommand("comments", commentsValue);
        // Both commands go to a single execute call instead of two separate ones.
        element.getTemplate().getCommandManager().execute(new Command[] {command1, command2});
    }
}
