/*
 * Copies the current document to the clipboard as XML, with the optional model prefix and suffix
 * from Main.mainOptions on their own lines before and after it. Any exception is printed to stderr
 * and passed to Main.errorDialog, in which case copyText is not reached.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractAction;

final class CopyModelAction extends AbstractAction {

    private MainWindow frame;

    CopyModelAction(final MainWindow systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The PrintStream and saveXML write into the same ByteArrayOutputStream, so prefix,
            // XML and suffix end up in that order in one buffer.
            final PrintStream ps = new PrintStream(out);
            if (Main.mainOptions.modelPrefix != null && !Main.mainOptions.modelPrefix.isEmpty()) {
                ps.println(Main.mainOptions.modelPrefix);
            }
            frame.getDocument().saveXML(out);
            if (Main.mainOptions.modelSuffix != null && !Main.mainOptions.modelSuffix.isEmpty()) {
                ps.println(Main.mainOptions.modelSuffix);
            }
            // ByteArrayOutputStream.toString decodes the bytes with the platform's default
            // charset.
            ClipboardUtil.copyText(out.toString());
        } catch (final Exception x) {
            x.printStackTrace(System.err);
            Main.errorDialog.handleThrowable(x);
        }
    }
}
