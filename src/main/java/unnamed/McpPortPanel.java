/*
 * Provides the MCP entry of the model connection dialog, with a port spinner and a bearer-token
 * row whose token can be revealed, regenerated or copied. The port comes from an existing
 * configuration or defaults to 8765. getPort feeds both the default title and the LlmConfig built
 * by toConfig. Only port changes notify the owner through fireChanged. A token regeneration
 * instead restarts the assistant's server when one exists.
 */
package unnamed;

import com.talvitec.ai.LlmConfig;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.datatransfer.StringSelection;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

final class McpPortPanel
    extends ProviderPanelBase
{
    /** Spinner for the port number field. @see #getPort */
    final JSpinner portSpinner = new JSpinner();
    /** Read-only field showing the bearer token (masked unless revealed). */
    private final JTextField tokenField = new JTextField(20);
    /** Whether the token is currently shown in plain text. */
    private boolean revealed = false;
    /** The current bearer token of this server. */
    private String token = TokenStore.getOrCreateToken();

    /** Owning dialog for notifications. */
    private LlmConfigDialog owner;

    /** Creates the MCP server settings panel.
     * @param owner   owning dialog for notifications
     * @param config  the connection to view/edit or {@code null} for new */
    public McpPortPanel(LlmConfigDialog owner, LlmConfig config)
    {
        super(owner, LlmProvider.MCP);
        this.owner = owner;

        // For example, a null config gives 8765. The spinner then limits values to 1024 through
        // 65535 in steps of 1.
        int port = config != null ? config.port : 8765;
        portSpinner.setModel(new SpinnerNumberModel(port, 1024, 65535, 1));
        // The "#" pattern shows the port without grouping separators, for example 8765 instead of
        // 8,765.
        portSpinner.setEditor(new JSpinner.NumberEditor(portSpinner, "#"));
        String ttip = "<html>TCP/IP socket port number to listen for connections on localhost."
                + "<br>The server is accessible <i>only</i> to clients running on <i>this computer</i>."
                + "<br>The connections are in plain text and are <i>not</i> encrypted."
                + "<br>For remote connections, consider using secure shell port forwarding.</html>";
        JLabel label = new JLabel("Port:");
        label.setToolTipText(ttip);
        portSpinner.setToolTipText(ttip);
        JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) portSpinner.getEditor();
        editor.getTextField().setToolTipText(ttip);
        addRow(0, label, portSpinner, null);

        JLabel tokenLabel = new JLabel("Token:");
        tokenLabel.setLabelFor(tokenField);
        tokenField.setEditable(false);
        ttip = "<html>Clients can access the model <b>only</b> with this token.</html>";
        tokenField.setToolTipText(ttip);
        // Fills the field masked before the Reveal button exists, since revealed starts false.
        updateToken();

        JButton reveal = new JButton("Reveal");
        reveal.setToolTipText("Shows the token in plain text");
        reveal.addActionListener(ev -> {
            revealed = !revealed;
            reveal.setText(revealed ? "Hide" : "Reveal");
            updateToken();
        });

        JButton regen = new JButton("Regenerate");
        regen.setToolTipText("Creates a new token and rejects clients with the old one.");
        regen.addActionListener(ev -> {
            // Store the new token before restarting the server so the restart can pick it up.
            token = TokenStore.regenerateToken();
            updateToken();
            // The restart is skipped when the owner has no assistant panel yet. The new token is
            // stored either way.
            if (owner.assistantPanel.assistantPanel != null)
            {
                owner.assistantPanel.assistantPanel.restartServer();
            }
        });

        JButton copy = new JButton("Copy");
        copy.setToolTipText("Copies the token plain text into clipboard");
        // Copies the plain token even while the field shows it masked.
        copy.addActionListener(event -> ClipboardUtil.copy(new StringSelection(token), null));

        JPanel tokenRow = new JPanel(new BorderLayout(6, 0));
        tokenRow.add(tokenField, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
        buttons.add(reveal);
        buttons.add(regen);
        tokenRow.add(buttons, BorderLayout.EAST);
        addRow(1, tokenLabel, tokenRow, copy);
        // Sets the inherited constraints' grid width to one cell once both rows have been added.
        super.constraints.gridwidth = 1;

        // Registered last, so setting the model and editor during construction does not notify the
        // owner.
        portSpinner.addChangeListener(ev -> fireChanged());
    }

    /** Shows the token either masked or in plain text. */
    private void updateToken()
    {
        tokenField.setText(revealed ? token : TokenStore.maskToken(token));
    }

    /** @return selected port number parsed from #portSpinner */
    public final int getPort()
    {
        // Commits any typed text first. If the text does not parse, the exception is ignored and
        // the last valid value is returned.
        try { portSpinner.commitEdit(); } catch (ParseException exc) {}
        return Integer.valueOf(((Integer) portSpinner.getValue()));
    }

    // implement abstract methods

    @Override
    public final String defaultTitle()
    {
        // For example, the provider label followed by " 8765" for the default port.
        return provider.label + " " + getPort();
    }

    @Override
    public final LlmConfig toConfig(String title)
    {
        // MCP entries carry no other settings, so three empty strings are passed and only the
        // title and port matter.
        return new LlmConfig(title, LlmConfig.Provider.MCP, "", "", "", getPort());
    }
}
