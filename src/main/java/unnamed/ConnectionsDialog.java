/*
 * Modal dialog that lists one ConnectionRow per engine connection in a scrollable vertical box.
 * reloadConnections rebuilds the rows from a list and records the binary path used to prefill new
 * rows. Save reads the rows list, builds a Connection from each row by its selected type, and
 * rejects titles that cannot name a preferences node. It then hands the list to the owner window
 * and replaces the stored preferences subtree with one child node per non-bundled connection.
 * Cancel, Escape and a successful Save all close through a window-closing event, and the
 * constructor blocks in setVisible until then.
 */
package unnamed;

import com.talvitec.engine.connection.BundledConnection;
import com.talvitec.engine.connection.CommandConnection;
import com.talvitec.engine.connection.Connection;
import com.talvitec.engine.connection.LocalConnection;
import com.talvitec.engine.connection.RemoteConnection;
import com.talvitec.gui.Main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Dialog for editing the engine connections shown in the Engine menu.
 * Save applies the connections to the owner window and stores them in the
 * user preferences; "Restore defaults" reloads the default connections.
 */
public final class ConnectionsDialog extends JDialog {

    private final MainWindow owner;
    /**
     * Rows in display order. Save's output and the stored "index" values follow this order, and
     * each ConnectionRow's remove button edits the list directly.
     */
    final ArrayList<ConnectionRow> rows = new ArrayList<>();
    JPanel rowsPanel;
    private JScrollPane scrollPane;

    /**
     * Path of the bundled engine binary, or else of the first local one, among
     * the loaded connections; used to prefill new rows.
     */
    String talvitecBinaryPath = "";

    /**
     * @param owner       parent window; the dialog applies connections to it on save.
     * @param connections currently loaded engine connections.
     */
    public ConnectionsDialog(MainWindow owner, List<Connection> connections) {
        super(owner, "Edit Engine Connections", true);
        this.owner = owner;

        final var self = this;
        rootPane.getContentPane().setLayout(new BorderLayout());

        rowsPanel = new JPanel();
        rowsPanel.setLayout(new BoxLayout(rowsPanel, BoxLayout.Y_AXIS));
        scrollPane = new JScrollPane(rowsPanel);
        scrollPane.getVerticalScrollBar().setUnitIncrement(8);
        rootPane.getContentPane().add(scrollPane, BorderLayout.CENTER);

        // Must run after rowsPanel exists; it sets talvitecBinaryPath before building any row,
        // because ConnectionRow reads it.
        reloadConnections(connections);

        var addButton = new JButton("Add");
        addButton.setToolTipText("Adds a new engine connection to the Engine menu");
        addButton.addActionListener(e -> {
            // With no known binary path, a new local connection starts at the root path "/".
            var file = new File(talvitecBinaryPath.isEmpty() ? "/" : talvitecBinaryPath);
            var row = new ConnectionRow(self, new LocalConnection(self.uniqueTitle("Engine"), file));
            rows.add(row);
            rowsPanel.add(row);
            rowsPanel.revalidate();

            // Prefer simpler UI: only show ~7 elements at a time, even if window is way larger.
            int h = 0;
            // The viewport height is the sum of the preferred heights of the first seven rows at
            // most. For example, ten rows of 60 pixels give 420, and the rest scroll.
            for (var r : rows.subList(0, Math.min(rows.size(), 7)))
                h += r.getPreferredSize().height;
            int w = rowsPanel.getPreferredSize().width + scrollPane.getVerticalScrollBar().getPreferredSize().width;
            scrollPane.getViewport().setPreferredSize(new Dimension(w, h));

            var size = getSize();
            pack();
            // pack() fits the new preferred size, and taking the maximum with the earlier size
            // means adding a row only grows the window, never shrinking a user-enlarged one.
            setSize(Math.max(size.width, getWidth()), Math.max(size.height, getHeight()));

            // Make sure the newly added row is visible.
            SwingUtilities.invokeLater(() -> rowsPanel.scrollRectToVisible(row.getBounds()));
        });

        var restoreButton = new JButton("Restore defaults...");
        restoreButton.addActionListener(e -> {
            var answer = JOptionPane.showConfirmDialog(self, "Discard all changes and restore the default connections?",
                    "Restore defaults", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            if (answer == JOptionPane.OK_OPTION) {
                // Only the rows are replaced; nothing is applied or stored until Save.
                reloadConnections(ConnectionLoader.defaultConnections());
            }
        });

        var cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> close());

        var saveButton = new JButton("Save");
        saveButton.addActionListener(e -> {
            // Each row's selected type picks the connection class; a bundled row ignores its
            // fields and is rebuilt from Main.binaryResolution.
            List<Connection> newConnections = rows.stream().<Connection>map(row -> {
                return switch ((ConnectionType) row.typeBox.getSelectedItem()) {
                    case LOCAL -> row.bundled ? new BundledConnection(Main.binaryResolution) :
                            new LocalConnection(row.titleField.getText(), new File(row.pathField.getText()));
                    // The port text must parse as a decimal int; otherwise parseInt throws here,
                    // and nothing is applied or stored.
                    case REMOTE -> new RemoteConnection(row.titleField.getText(), row.hostField.getText(),
                            Integer.parseInt(row.portField.getText()));
                    default -> new CommandConnection(row.titleField.getText(), row.commandField.getText());
                };
            }).collect(Collectors.toList());

            // A title that is not a valid node path cannot be stored, so Save stops before
            // anything is applied or stored.
            for (var conn : newConnections) {
                // Bundled connections are exempt because the loop below never stores them.
                if (!(conn instanceof BundledConnection)
                        && (conn.getName().contains("/") || conn.getName().length() > Preferences.MAX_NAME_LENGTH)) {
                    JOptionPane.showMessageDialog(self, "Connection title \"" + conn.getName()
                            + "\" must not contain \"/\" or be longer than " + Preferences.MAX_NAME_LENGTH + " characters.",
                            "Invalid title", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            // The owner gets the full list, bundled entry included, before any preferences are
            // written, so a storage failure below still leaves the new list in use.
            owner.setConnections(newConnections);

            // To prevent old user preferences from polluting the restored list:
            Preferences prefs =
                    Preferences.userRoot().node("/com/talvitec/gui/connections");
            try {
                // Removing and recreating the node discards entries for titles that are gone. If
                // this fails, the stack trace is printed and the writes go over the old node.
                prefs.removeNode();
                prefs = Preferences.userRoot().node("/com/talvitec/gui/connections");
            } catch (BackingStoreException ex) {
                ex.printStackTrace();
            }
            // Now safe to write the user preferences.
            int index = 0;
            for (var conn : newConnections) {
                if (conn instanceof BundledConnection) {
                    continue; // Skip storing it
                }
                // Each stored connection is a child node named by its title. Rows with equal
                // titles share one node, and the later row overwrites its keys.
                var node = prefs.node(conn.getName());
                // The index counts only stored connections, since the bundled one is skipped
                // before the increment: for bundled, A and B, A gets 0 and B gets 1.
                node.putInt("index", index++);
                if (conn instanceof RemoteConnection remote) {
                    node.put("type", "Remote");
                    node.put("serverHost", remote.getServerHost());
                    node.putInt("serverPort", remote.getServerPort());
                } else if (conn instanceof LocalConnection local) {
                    node.put("type", "Local");
                    // Stores the file URI's path part, so on Windows C:\e.exe is stored as
                    // /C:/e.exe.
                    node.put("executable", local.getServerBinary().toURI().getPath());
                } else if (conn instanceof CommandConnection command) {
                    node.put("type", "Command");
                    node.put("command", command.getCommand());
                } else {
                    throw new RuntimeException("Unsupported command type");
                }
            }
            try {
                // sync pushes the writes to the backing store; on failure the trace is only
                // printed and the dialog still closes.
                prefs.sync();
            } catch (BackingStoreException ex) {
                ex.printStackTrace();
            }
            close();
        });

        final var border = new EmptyBorder(8, 8, 8, 8);
        var leftButtons = new JPanel(new BorderLayout());
        leftButtons.setBorder(border);
        var leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        leftPanel.add(addButton);
        leftPanel.add(restoreButton);

        var rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        rightPanel.add(cancelButton);
        rightPanel.add(saveButton);
        leftButtons.add(leftPanel, BorderLayout.WEST);
        leftButtons.add(rightPanel, BorderLayout.EAST);
        rootPane.getContentPane().add(leftButtons, BorderLayout.SOUTH);
        rootPane.setDefaultButton(saveButton);
        rootPane.registerKeyboardAction(e -> close(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        pack();
        setResizable(true);
        setLocationRelativeTo(this.owner);
        setVisible(true);
    }

    /**
     * Returns a bundled connection's binary path at once, else the first local one's, else an
     * empty string. For [Local A, Bundled B] it returns B's path.
     */
    private static String findServerBinary(List<Connection> list) {
        LocalConnection lc = null;
        for (Connection c : list) {
            if (c instanceof BundledConnection) {
                return ((LocalConnection) c).getServerBinary().getAbsolutePath();
            }
            if (lc == null && c instanceof LocalConnection localc) {
                lc = localc;
            }
        }
        if (lc == null) {
            return "";
        }
        return lc.getServerBinary().getAbsolutePath();
    }

    /**
     * Recomputes the prefill path first, then drops every old row from both the panel and the list
     * so the two stay in step.
     */
    private void reloadConnections(List<Connection> conns) {
        talvitecBinaryPath = findServerBinary(conns);
        rowsPanel.removeAll();
        rows.clear();
        for (var conn : conns) {
            var row = new ConnectionRow(this, conn);
            rowsPanel.add(row);
            rows.add(row);
        }
        rowsPanel.revalidate();
        rowsPanel.repaint();
    }

    /**
     * Compares against the current text of every row, including titles edited but not yet saved.
     */
    private boolean titleExists(String title) {
        for (var row : rows) {
            if (row.titleField.getText().equals(title)) {
                return true;
            }
        }
        return false;
    }

    final String uniqueTitle(String base) {
        if (!titleExists(base)) {
            return base;
        }
        // Suffixes start at 2, giving "Engine", then "Engine 2", "Engine 3". The loop stops at the
        // first free name, which exists because there are finitely many rows.
        for (int i = 2; ; i++) {
            var t = base + " " + i;
            if (!titleExists(t)) {
                return t;
            }
        }
    }

    private void close() {
        // Posting WINDOW_CLOSING runs the dialog's normal close handling, the same as its window
        // close button.
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }
}
