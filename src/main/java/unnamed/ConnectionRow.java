/*
 * One editable row of the connections dialog: a type box and title on top, and below a card panel
 * whose visible card holds the fields for the selected type. These are a local executable path
 * with a browse button, host and port, or a launch command. The constructor fills every type's
 * fields with defaults, then overwrites those of the given connection, so switching type later
 * still shows usable values. The dialog reads the package-private fields on Save, and the remove
 * button drops the row from the dialog's list and panel.
 */
package unnamed;

import com.talvitec.engine.connection.BundledConnection;
import com.talvitec.engine.connection.CommandConnection;
import com.talvitec.engine.connection.Connection;
import com.talvitec.engine.connection.LocalConnection;
import com.talvitec.engine.connection.RemoteConnection;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

final class ConnectionRow extends JPanel {
    final JTextField titleField = new JTextField(20);
    final JComboBox<ConnectionType> typeBox = new JComboBox<>(ConnectionType.all());

    private final JButton removeButton = new JButton("Remove");
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);
    final JTextField pathField = new JTextField(20);
    private final JButton browseButton = new JButton("…");
    final JTextField hostField = new JTextField(20), portField = new JTextField(6);
    final JTextField commandField = new JTextField(20);
    /**
     * Set only for a bundled connection; Save then rebuilds a bundled connection instead of
     * reading the fields, and the row's controls are disabled.
     */
    boolean bundled = false;
    private ConnectionsDialog dialog;

    public ConnectionRow(ConnectionsDialog dialog, Connection conn) {
        super(new BorderLayout());

        this.dialog = dialog;
        final var self = this;
        removeButton.setToolTipText("Removes this engine connection");
        browseButton.setToolTipText("Browse for the engine executable");

        // Define some borders to make things look nicer:
        setBorder(BorderFactory.createCompoundBorder(new EmptyBorder(6, 8, 6, 8),
                BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), new EmptyBorder(4, 6, 4, 6))));

        ConnectionType type;
        // Defaults are set for all types before the type check below, so fields of other types
        // hold sensible values if the user changes type.
        hostField.setText("localhost");
        portField.setText("2350");
        if (!dialog.talvitecBinaryPath.isEmpty()) {
            pathField.setText(dialog.talvitecBinaryPath);
            commandField.setText("\"" + dialog.talvitecBinaryPath + "\"");
        }
        // bundled is only set in this branch, so a bundled connection is shown as a local one with
        // its binary path.
        if (conn instanceof LocalConnection localConn) {
            type = ConnectionType.LOCAL;
            pathField.setText(localConn.getServerBinary().getAbsolutePath());
            bundled = conn instanceof BundledConnection;
        } else if (conn instanceof RemoteConnection remote) {
            type = ConnectionType.REMOTE;
            hostField.setText(remote.getServerHost());
            portField.setText(String.valueOf(remote.getServerPort()));
        } else if (conn instanceof CommandConnection command) {
            type = ConnectionType.COMMAND;
            commandField.setText(command.getCommand());
        } else {
            // Only these three connection kinds have a card; any other kind stops construction of
            // the row.
            throw new RuntimeException("Unknown connection type");
        }
        titleField.setText(conn.getName());

        // The chooser opens at the current path text; only an approved choice replaces it, and
        // cancelling leaves the field as it was.
        browseButton.addActionListener(e -> {
            var chooser = new JFileChooser();
            chooser.setDialogTitle("Select engine executable");
            chooser.setFileFilter(new ExecutableFileFilter());
            chooser.setSelectedFile(new File(pathField.getText()));
            if (chooser.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION) {
                pathField.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        });

        // Removal edits both the dialog's rows list, which Save reads, and its panel; revalidate
        // and repaint close the gap at once.
        removeButton.addActionListener(e -> {
            dialog.rows.remove(this);
            dialog.rowsPanel.remove(this);
            dialog.rowsPanel.revalidate();
            dialog.rowsPanel.repaint();
        });

        // Each connection type has some different fields:
        cardPanel.add(
                buildRow("Path:", self.pathField, self.pathField, self.browseButton,
                        "<html>Path to the engine executable, e.g. <tt>server</tt>.<br>" + "Engine with mismatching version is <b>not</b> guaranteed to work.</html>"),
                ConnectionType.LOCAL.name());
        var remoteTooltip = "<html>A TCP/IP network end-point where <tt>socketserver</tt> is listening on.<br>"
                + "Remote connections are <b>not</b> encrypted and <b>not</b> secure.<br>"
                + "Useful mostly for debugging the engine protocol, e.g. when external library disrupts stdout.</html>";
        // Cards are keyed by the ConnectionType name, which showSelectedCard uses to pick one. The
        // host field is the label target because the field shown is a composite host/port panel.
        cardPanel.add(
                buildRow("Address:", buildHostPort(self, remoteTooltip), self.hostField, null, remoteTooltip),
                ConnectionType.REMOTE.name());
        cardPanel.add(buildRow("Command:", self.commandField, self.commandField, null, "<html>Custom command to launch the engine, e.g.<br>"
                + "<tt>ssh big-pc talvitec-version/bin/server</tt><br>"
                + "Engine with mismatching version is <b>not</b> guaranteed to work.</html>"), ConnectionType.COMMAND.name());

        typeBox.setToolTipText("The kind of engine connection");
        // This listener is added before the initial selection so that selecting the loaded type
        // shows its card. The title listener comes after it, so loading a row never rewrites its
        // saved title.
        typeBox.addActionListener(e -> showSelectedCard());
        typeBox.setSelectedItem(type);
        typeBox.addActionListener(e -> {
            var isRemote = typeBox.getSelectedItem() == ConnectionType.REMOTE;
            var t = titleField.getText();
            // Switching to Remote renames a title starting with "Engine", and leaving Remote
            // renames one starting with "Remote". Each goes through uniqueTitle, so with a
            // "Remote" row already present the new title is "Remote 2". Any other title is kept.
            if (isRemote && t.startsWith("Engine")) {
                titleField.setText(dialog.uniqueTitle("Remote"));
            } else if (!isRemote && t.startsWith("Remote")) {
                titleField.setText(dialog.uniqueTitle("Engine"));
            }
        });
        // Makes the shown card match the selection whether or not setSelectedItem fired an event.
        showSelectedCard();

        if (bundled) {
            // The bundled engine cannot be edited or removed.
            titleField.setEditable(false);
            pathField.setEditable(false);
            browseButton.setEnabled(false);
            typeBox.setEnabled(false);
            removeButton.setEnabled(false);
        }

        var typeLabel = new JLabel("Type:");
        typeLabel.setLabelFor(typeBox);
        typeLabel.setToolTipText(typeBox.getToolTipText());

        var titleLabel = new JLabel("Title:");
        titleLabel.setLabelFor(titleField);
        titleLabel.setToolTipText("The name to be used in the Engine menu, e.g. TALVITEC-5.0 on Big PC");
        titleField.setToolTipText(titleLabel.getToolTipText());

        var topRow = new JPanel(new GridBagLayout());
        var gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        topRow.add(typeLabel, gbc);
        topRow.add(typeBox, gbc);
        topRow.add(titleLabel, gbc);
        gbc.weightx = 1.0;
        topRow.add(titleField, gbc); // only field to grow
        gbc.weightx = 0;
        topRow.add(removeButton, gbc);

        add(topRow, BorderLayout.NORTH);
        add(cardPanel, BorderLayout.CENTER);
    }

    private JPanel buildHostPort(ConnectionRow self, String tooltip) {
        var portLabel = new JLabel("Port:");
        portLabel.setLabelFor(self.portField);
        var p = new JPanel(new GridBagLayout());
        var g = new GridBagConstraints();
        g.insets = new Insets(0, 2, 0, 2);
        g.fill = GridBagConstraints.HORIZONTAL;
        // Host weight 5 and port weight 1 split extra width five to one between them; the label
        // has weight 0 and keeps its preferred width.
        g.weightx = 5.0;
        p.add(self.hostField, g);
        g.weightx = 0;
        p.add(portLabel, g);
        g.weightx = 1.0;
        p.add(self.portField, g);
        portLabel.setToolTipText(tooltip);
        self.portField.setToolTipText(tooltip);
        return p;
    }

    private void showSelectedCard() {
        cardLayout.show(cardPanel, ((ConnectionType) typeBox.getSelectedItem()).name());
    }

    /**
     * Places label, field and optional extra button on one line, and only the field takes extra
     * width. The tooltip goes on the label and on labelTarget, which may differ from field, as
     * with the host/port panel.
     */
    private static JPanel buildRow(String labelText, JComponent field, JTextField labelTarget, JButton extra, String tooltip) {
        var label = new JLabel(labelText);
        label.setLabelFor(labelTarget);
        label.setToolTipText(tooltip);
        labelTarget.setToolTipText(tooltip);
        var p = new JPanel(new GridBagLayout());
        var g = new GridBagConstraints();
        g.insets = new Insets(2, 2, 2, 2);
        g.fill = GridBagConstraints.HORIZONTAL;
        p.add(label, g);
        g.weightx = 1.0;
        p.add(field, g);
        g.weightx = 0;
        if (extra != null) {
            p.add(extra, g);
        }
        return p;
    }

    @Override
    public final Dimension getMaximumSize() { // Grow in width, but restrict height:
        // Lets the dialog's vertical BoxLayout stretch each row to the full width while keeping it
        // at its preferred height.
        return new Dimension(Short.MAX_VALUE, getPreferredSize().height);
    }
}
