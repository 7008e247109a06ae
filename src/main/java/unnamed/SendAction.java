/*
 * Keyboard action bound to "send" in the chat input, so pressing Enter goes through the same
 * sendMessage path as the send button.
 */
package unnamed;

import javax.swing.AbstractAction;

final class SendAction extends AbstractAction {
    private ChatPanel owner;

    SendAction(ChatPanel panel) {
        super();
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent event) {
        owner.sendMessage();
    }
}
