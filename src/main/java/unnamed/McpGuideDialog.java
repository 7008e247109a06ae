/*
 * Builds a modal dialog that shows the MCP server status, its address and its bearer token, plus
 * ready-to-paste connection instructions for a client chosen from a combo box. The token comes
 * from TokenStore and can be revealed, copied or regenerated. Every token change runs refreshToken
 * and refreshContent, so the token field and the instructions stay in step. When address is null,
 * the client combo and the config button are disabled and the texts explain that nothing can be
 * connected yet. The onRegenerate callback lets the caller react to a new token.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

/** Single dialog with the MCP setup instructions for each client.
 *
 * @param address  server address or null if not running */
final class McpGuideDialog extends JDialog
{
    /**
     * Pads only the left and right sides by 12 pixels and is applied to the status scroll pane, so
     * it lines up with the form above it.
     */
    private static final Border contentBorder = BorderFactory.createEmptyBorder(0, 12, 0, 12);
    private final JTextField tokenField = new JTextField(32);
    private final JComboBox<McpClient> clientCombo = new JComboBox<McpClient>(McpClient.all());
    private final JTextArea instructionsArea = new JTextArea(9, 58);
    private final JButton copyConfigButton = new JButton();
    /**
     * The Claude Desktop intro is only a placeholder. The refreshContent call in the constructor
     * replaces it before the dialog is packed.
     */
    private final AntialiasedEditorPane statusPane = new AntialiasedEditorPane("text/html", McpClient.CLAUDE_DESKTOP.getIntro());
    private final Runnable onRegenerate;
    /**
     * A null value means the server is not running, and several controls and texts switch on it.
     */
    private final String address;
    /**
     * One flag drives both the token field and the token embedded in the displayed instructions.
     */
    private boolean tokenRevealed = false;
    private String token;

    McpGuideDialog(Window parent, String status, String address, Runnable onRegenerate)
    {
        super(parent, "Quick guide to MCP", Dialog.ModalityType.APPLICATION_MODAL);
        this.onRegenerate = onRegenerate;
        this.address = address;
        // Loaded or created once here and replaced only by the Regenerate button.
        this.token = TokenStore.getOrCreateToken();

        JPanel form = new JPanel(new GridBagLayout());
        form.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        JLabel statusLabel = new JLabel(status);
        statusLabel.setToolTipText("<html>The server listens <b>only</b> for local connections from this computer for safety reasons."
                + "<br>For remote connections consider port forwarding through SSH connection.</html>");
        addRow(form, 0, "Status:", statusLabel);

        // Shows an em dash in place of an address when the server is not running.
        JLabel addressLabel = new JLabel(address == null ? "\u2014" : address);
        addressLabel.setToolTipText(statusLabel.getToolTipText());
        addRow(form, 1, "Address:", addressLabel);
        tokenField.setEditable(false);
        tokenField.setToolTipText("<html>Clients can access the model <b>only</b> with the this token.</html>");

        JButton reveal = new JButton("Reveal");
        // Both refreshes are needed because the token appears in the token field and also inside
        // the instructions text.
        reveal.addActionListener(ev -> {
            tokenRevealed = !tokenRevealed;
            reveal.setText(tokenRevealed ? "Hide" : "Reveal");
            refreshToken();
            refreshContent();
        });
        reveal.setToolTipText("Shows the token in plain text");

        JButton regenerate = new JButton("Regenerate");
        regenerate.setToolTipText("Creates a new token and rejects clients with the old one.");
        regenerate.addActionListener(ev -> {
            // The new token is stored before the callback and the refreshes run, so they all see
            // the new value.
            token = TokenStore.regenerateToken();
            this.onRegenerate.run();
            refreshToken();
            refreshContent();
        });
        JButton copy = new JButton("Copy");
        // Copies the plain token even while the field shows it masked.
        copy.addActionListener(ev -> copyToClipboard(token));
        copy.setToolTipText("Copies the plain text token into clipboard");
        JPanel tokenRow = new JPanel(new BorderLayout(6, 0));
        tokenRow.add(tokenField, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
        buttons.add(reveal);
        buttons.add(regenerate);
        buttons.add(copy);
        tokenRow.add(buttons, BorderLayout.EAST);
        addRow(form, 2, "Token:", tokenRow);

        refreshToken();

        clientCombo.addActionListener(ev -> refreshContent());
        clientCombo.setToolTipText("Select the client instructions to connect to this MCP server.");
        addRow(form, 3, "Client:", clientCombo);

        statusPane.setEditable(false);

        instructionsArea.setEditable(false);
        instructionsArea.setLineWrap(true);
        instructionsArea.setWrapStyleWord(true);
        // Switches to a monospaced family but keeps the area's default font size.
        instructionsArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, instructionsArea.getFont().getSize()));
        JPanel scrollPanel = new JPanel(new BorderLayout(0, 6));
        scrollPanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 6, 12));
        scrollPanel.add(new JScrollPane(instructionsArea), BorderLayout.CENTER);

        // The copied configuration always contains the plain token, unlike the displayed text,
        // which stays masked until revealed.
        copyConfigButton.addActionListener(ev -> copyToClipboard(instructionsFor(token)));
        copyConfigButton.setText("Copy configuration");
        // Fixes the button's preferred size at the width of the longer label "Copy configuration",
        // so relabelling it "Copy command" does not resize the footer.
        copyConfigButton.setPreferredSize(copyConfigButton.getPreferredSize());

        JButton close = new JButton("Close");
        close.addActionListener(ev -> dispose());
        JPanel footer = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 6));
        footer.setBorder(BorderFactory.createEmptyBorder(0, 12, 6, 6));
        footer.add(copyConfigButton);
        footer.add(close);

        clientCombo.setEnabled(address != null);
        copyConfigButton.setEnabled(address != null);

        // Filled in before pack so the dialog is sized for its real content rather than the
        // placeholder intro.
        refreshContent();

        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(form, BorderLayout.NORTH);
        JScrollPane statusScroll = new JScrollPane(statusPane);
        statusScroll.setBorder(contentBorder);
        northPanel.add(statusScroll, BorderLayout.CENTER);


        setLayout(new BorderLayout());
        add(northPanel, BorderLayout.NORTH);
        add(scrollPanel, BorderLayout.CENTER);
        add(footer, BorderLayout.SOUTH);
        // Pressing Enter anywhere in the dialog closes it.
        getRootPane().setDefaultButton(close);
        pack();
        setLocationRelativeTo(parent);
    }

    /** @return the client whose instructions are currently shown */
    private McpClient selectedClient()
    {
        // The combo is filled from McpClient.all(), so the cast holds for any item it contains.
        return (McpClient) clientCombo.getSelectedItem();
    }

    /** @return the pasteable instructions for the selected client using the
     *          given token text. */
    private String instructionsFor(String tokenText)
    {
        // Delegates to the client, passing the dialog's address together with either the plain or
        // the masked token.
        return selectedClient().configFor(address, tokenText);
    }

    /** Fills in the instructions for the currently selected client and token.
     * If the server is not running, it explains how to start it instead. */
    private void refreshContent()
    {
        statusPane.setText(address == null
                ? "The MCP server is not running, so there is nothing to connect a client to yet."
                : selectedClient().getIntro());

        // The button label follows the selected client, for example "Copy command" when that
        // client's instructions are a command.
        copyConfigButton.setText(selectedClient().usesCommand() ? "Copy command" : "Copy configuration");
        // Unless the token is revealed, the instructions embed the masked token, so the visible
        // text never shows it by accident.
        instructionsArea.setText(address == null
                ? "Add an MCP connection under Edit > Large Language Models..., then select it in the assistant's dropdown to see how to connect a client."
                : instructionsFor(tokenRevealed ? token : TokenStore.maskToken(token)));
        // Puts the caret back at position 0 so the scroll pane shows the start of the new text.
        instructionsArea.setCaretPosition(0);
    }

    /** Shows the token either masked or in plain text. */
    private void refreshToken()
    {
        tokenField.setText(tokenRevealed ? token : TokenStore.maskToken(token));
    }

    /** Copies the given text into the system clipboard. */
    private static void copyToClipboard(String value)
    {
        ClipboardUtil.copy(new StringSelection(value), null);
    }

    /** Adds a two-column (label : value) row to the form at the given row. */
    private static void addRow(JPanel form, int row, String name, Component value)
    {
        // Column 0 holds the label, right-aligned with an 8-pixel gap. Column 1 has weightx 1, so
        // it takes all extra width and its value fills horizontally.
        GridBagConstraints label = new GridBagConstraints();
        label.gridx = 0;
        label.gridy = row;
        label.anchor = GridBagConstraints.LINE_END;
        label.insets = new Insets(0, 0, 4, 8);
        form.add(new JLabel(name), label);
        GridBagConstraints wide = new GridBagConstraints();
        wide.gridx = 1;
        wide.gridy = row;
        wide.weightx = 1;
        wide.fill = GridBagConstraints.HORIZONTAL;
        wide.anchor = GridBagConstraints.LINE_START;
        wide.insets = new Insets(0, 0, 4, 0);
        form.add(value, wide);
    }
}
