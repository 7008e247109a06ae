/*
 * Copies the message dialog's contents to the clipboard as text: the message followed by a colon,
 * an optional prefix line, the trimmed description, then an optional suffix line.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractAction;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

final class CopyMessageAction extends AbstractAction {
	private MessageDialog dialog;

	CopyMessageAction(MessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			PrintStream out = new PrintStream(buf);

			Document doc = dialog.messageField.getDocument();
			out.println(doc.getText(0, doc.getLength()) + ":");

			// The prefix line and the suffix line are each left out when unset or empty.
			if (Main.mainOptions.errorPrefix != null && !Main.mainOptions.errorPrefix.isEmpty())
				out.println(Main.mainOptions.errorPrefix);

			out.println(dialog.descriptionField.getText().trim());

			if (Main.mainOptions.errorSuffix != null && !Main.mainOptions.errorSuffix.isEmpty())
				out.println(Main.mainOptions.errorSuffix);

			// Closing flushes the print stream, so every line is in buf before it is read.
			out.close();

			ClipboardUtil.copyText(buf.toString(StandardCharsets.UTF_8));
		} catch (BadLocationException exc) {
			exc.printStackTrace(System.err);
		}
	}
}
