/*
 * Dialog that edits a message's text and comments and applies both in one batch of commands when
 * OK is pressed. The text's position comes from the horizontal gap between the message's source
 * and its anchor. The anchor is the target's x when the message has a target, and the message's
 * own x otherwise.
 */
package unnamed;

import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.lsc.LscNode;
import com.talvitec.model.core2.lsc.Message;

import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JTextArea;

@TypeAliases(names = {"editorPanel", "messageTextArea", "comments", "okTextButton", "cancelTextButton"})
public final class MessageEditor extends EditorDialog {
    private JTextArea messageTextArea;
    private JTextArea comments;

    @Override
    public final int getAnchorX() {
        Message message = (Message) element;
        return message.getTarget() != null ?
                message.getTarget().getX() : message.getX();
    }

    public MessageEditor(JFrame parent, Element location) {
        super(parent, location, "Edit Message", "xml/MessageEditor.xml");

        enableTabNavigation(messageTextArea);
        enableTabNavigation(comments);

        messageTextArea.setText(getStringProperty("message"));
        comments.setText(getStringProperty("comments"));
        // The text areas use the scaled code font, and the same font is used to measure the text
        // width in onOk.
        Font scaled = DocumentPrototype.codeFontScaled;
        messageTextArea.setFont(scaled);
        comments.setFont(scaled);

        pack();
        setLocationRelativeTo(parent);
    }

    @Override
    public final void onOk() {
        Message message = (Message) element;
        // centerX is half the gap from anchor to source. With source x 300 and target x 100 it is
        // 100, and integer division drops the half from an odd gap.
        int centerX = (message.getSource().getX() - getAnchorX()) / 2;
        String text = messageTextArea.getText().trim();
        int textWidth = LscNode.getWidth(text, (Font) element.getProperty("message").getPropertyValue("font"), null);
        // Moves the text left by half its measured width, so a text 40 wide with centerX 100 gets
        // offset 80.
        int offset = centerX - textWidth / 2;
        // Both changes go to the template's command manager in a single execute call.
        element.getTemplate().getCommandManager().execute(new Command[]{
                createTopPositionCommand("message", text, offset),
                createSetPropertyCommand("comments", comments.getText().trim())
        });
    }
}
