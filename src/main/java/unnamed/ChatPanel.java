/*
 * Builds the chat side panel: a model chooser on top, an HTML chat history in the middle, and a
 * bottom card area that shows either a text input with a send button or the MCP server status.
 * Choosing an entry runs applyConfig, which gives chat-provider configs to the AiChatSession and
 * starts or stops the McpHttpServer for other configs. sendMessage posts the user's text plus a
 * description of the active view to the assistant on a worker thread. The answer is rendered from
 * Markdown into the history on the Swing event thread, and the input is then unlocked.
 */
package unnamed;

import com.talvitec.ai.LlmConfig;
import com.talvitec.gui.Main;
import com.talvitec.model.core2.ModelColors;

import dev.langchain4j.community.mcp.server.McpServer;
import dev.langchain4j.mcp.protocol.McpImplementation;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.BindException;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Optional;

import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.commonmark.ext.gfm.tables.TablesExtension;
import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public final class ChatPanel extends JPanel {

    private final AntialiasedEditorPane chatPane;
    private final Parser markdownParser;
    private final HtmlRenderer htmlRenderer;
    private final JTextArea inputArea;
    final RowLimitedScrollPane inputScroll;
    private final JButton sendButton;
    private final JComboBox<LlmConfig> modelCombo;
    private final CardLayout cardLayout = new CardLayout();
    private final VisibleSizePanel cardPanel = new VisibleSizePanel(this,cardLayout);
    private final JLabel statusLabel = new JLabel();
    private final JLabel endpointLabel = new JLabel();
    private final JLabel lastCallLabel = new JLabel();
    /**
     * Ticks every 1000 ms to refresh the last-call label; updateControls runs it only while the
     * selection is not a chat provider.
     */
    final Timer refreshTimer = new Timer(1000, e -> updateLastCall());
    final AiChatSession assistant;
    private EditorContext app;
    private final ActiveViewDescriber modelContext;
    /**
     * Set by setConfigs while it replaces the combo model, so the combo listener ignores the
     * selection events that replacement fires.
     */
    private boolean updatingModels = false;
    /**
     * True from a send until resetInputState runs; it blocks a second send and keeps the input
     * disabled in updateControls.
     */
    private boolean busy = false;

    private static final Color listeningColor = new Color(60,150,80);
    private static final Color offColor = new Color(200,60,60);
    private static final DateTimeFormatter timeFormat =
    DateTimeFormatter.ofPattern("HH:mm:ss");

    /**
     * Non-null only while a server started by applyServerState is running; updateStatus,
     * updateLastCall and showQuickGuide all branch on it being null.
     */
    McpHttpServer mcpServer;
    /**
     * Text of the last failed start, shown in place of "Off"; it is cleared whenever no server is
     * wanted or a start succeeds.
     */
    private String serverError;
    /**
     * Cursor in use before sendMessage switched to the wait cursor; resetInputState restores it
     * and clears the field.
     */
    private Cursor savedCursor = null;

    /**
     * Scales a size in CSS units by the user's font scale and rounds it, so with fontScale 1.5,
     * toPixels(6) gives "9px".
     */
    private static String toPixels(int u) {
        return Math.round(u*Main.mainOptions.fontScale)+"px";
    }

    /**
     * Build order matters: assistant must exist before setConfigs, because applyConfig calls
     * assistant.configure and may need assistant.getTools for the server.
     */
    public ChatPanel(EditorContext app,List configs,String selectedKey) {
        this.app=app;
        modelContext = new ActiveViewDescriber(app);
        setLayout(new java.awt.BorderLayout());
        setBorder(javax.swing.BorderFactory.createTitledBorder("UPPAAI"));
        modelCombo = new JComboBox<>();
        modelCombo.setToolTipText(
          "<html>Choose the <b>Large Language Model</b> to chat with.<br>"
          +"LLMs can be configured in <i>Edit</i> &gt; "
          +"<i>Large Language Models...</i></html>");
        JPanel controls = new JPanel(new java.awt.BorderLayout());
        controls.add(modelCombo,java.awt.BorderLayout.CENTER);
        add(controls,java.awt.BorderLayout.NORTH);
        java.util.List<org.commonmark.Extension> extensions =
          java.util.Arrays.asList(TablesExtension.create());
        markdownParser = Parser.builder().extensions(extensions).build();
        htmlRenderer = HtmlRenderer.builder().extensions(extensions).build();
        chatPane = new AntialiasedEditorPane(
          "text/html","<html><head/><body/></html>");
        chatPane.setBackground(
          javax.swing.UIManager.getColor("TextField.background"));
        chatPane.putClientProperty(
          "JEditorPane.honorDisplayProperties",Boolean.TRUE);
        final java.awt.Font paneFont =
          javax.swing.UIManager.getFont("TextField.font");
        chatPane.setFont(paneFont);
        // Zooming derives the new font from the font captured at construction, so a factor is
        // applied to the base size rather than compounding on the last zoom.
        chatPane.addMouseWheelListener(new ZoomWheelListener(
          factor -> chatPane.setFont(
          paneFont.deriveFont((float)(paneFont.getSize2D()*factor)))));
        StyleSheet style =
          ((HTMLEditorKit)chatPane.getEditorKit()).getStyleSheet();
        style.addRule("ol, ul { margin-left: "+toPixels(6)
          +"; padding-left: "+toPixels(6)
          +"; padding-top: "+toPixels(4)
          +"; padding-bottom: "+toPixels(4)+"; }");
        style.addRule("li { margin-left: 0px; }");
        style.addRule("p { margin-top: 0px; margin-bottom: "+toPixels(4)+"; }");
        java.awt.Color updateColor =
          ModelColors.getCurrentColors().updateColor;
        // Renders the colour as a CSS hex string, for example RGB (60,150,80) becomes "#3C9650".
        String updateHex = String.format("#%02X%02X%02X",
          updateColor.getRed(),updateColor.getGreen(),updateColor.getBlue());
        style.addRule(
          "tt, code, pre { font-family: '"+Main.mainOptions.font_family
          +"'; font-size: 100%; color: "+updateHex+" }");
        java.awt.Color panelBackground =
          javax.swing.UIManager.getColor("Panel.background");
        String panelBackgroundHex = String.format("#%02X%02X%02X",
          panelBackground.getRed(),panelBackground.getGreen(),
          panelBackground.getBlue());
        // Messages added by appendUserMessage are wrapped in a div with this class, which indents
        // them and gives them the panel background so they stand apart from assistant replies.
        style.addRule(".user { margin-left: "+toPixels(20)
          +"; padding-left: "+toPixels(10)
          +"; padding-top: "+toPixels(4)
          +"; background-color: "+panelBackgroundHex+"; }");
        chatPane.setEditable(false);
        chatPane.setToolTipText("Chat history with Large Language Models");
        // The greeting is queued on the event thread before the removal below, so by the time the
        // removal runs, the greeting sits at the end of the body.
        appendAssistantMessage("What shall we model today?");
        javax.swing.SwingUtilities.invokeLater(() -> {
            HTMLDocument document = (HTMLDocument)chatPane.getDocument();
            Element body = findBodyElement(document);
            // Removes the body's first child, which is whatever the blank document held ahead of
            // the appended greeting.
            document.removeElement(body.getElement(0));
        });
        add(new JScrollPane(chatPane),java.awt.BorderLayout.CENTER);
        inputArea = new JTextArea();
        inputArea.setLineWrap(true);
        inputArea.setWrapStyleWord(true);
        inputArea.setFont(javax.swing.UIManager.getFont("TextField.font"));
        inputArea.setMargin(new java.awt.Insets(2,4,2,4));
        inputScroll = new RowLimitedScrollPane(inputArea);
        inputScroll.setVerticalScrollBarPolicy(
          JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        inputScroll.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Caps the visible height of the input at maxInputRows lines; the vertical scroll bar
        // takes over beyond that.
        inputScroll.setRowCount(maxInputRows());
        inputScroll.setBorder(
          javax.swing.UIManager.getBorder("TextField.border"));
        final java.awt.Font areaFont = inputArea.getFont();
        inputArea.addMouseWheelListener(new ZoomWheelListener(
          factor -> inputArea.setFont(areaFont.deriveFont(
          (float)(areaFont.getSize2D()*factor)))));
        sendButton = new JButton(">");
        sendButton.setToolTipText(
          "<html><b>Sends</b> your message to the AI Assistant</html>");
        JPanel chatCard = new JPanel(new java.awt.BorderLayout());
        chatCard.add(inputScroll,java.awt.BorderLayout.CENTER);
        chatCard.add(sendButton,java.awt.BorderLayout.EAST);
        cardPanel.add(chatCard,"chat");
        javax.swing.JPanel serverCard = new javax.swing.JPanel();
        serverCard.setLayout(
          new javax.swing.BoxLayout(serverCard,javax.swing.BoxLayout.Y_AXIS));
        serverCard.setBorder(javax.swing.BorderFactory.createCompoundBorder(
          javax.swing.BorderFactory.createEtchedBorder(),
          javax.swing.BorderFactory.createEmptyBorder(6,8,6,8)));
        endpointLabel.setToolTipText(
          "<html>The MCP endpoint. The server accepts connections from "
          +"<b>this computer only</b>.</html>");
        endpointLabel.setFont(new java.awt.Font(
          "Monospaced",java.awt.Font.PLAIN,endpointLabel.getFont().getSize()));
        JButton setupButton = new JButton("Quick guide");
        setupButton.setToolTipText(
          "How to point an MCP client at this TALVITEC: the token and the "
          +"client configuration.");
        setupButton.addActionListener(e -> showQuickGuide());
        javax.swing.JPanel buttons =
          new javax.swing.JPanel(
          new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT,0,0));
        buttons.add(setupButton);
        for (javax.swing.JComponent component : new javax.swing.JComponent[]{
          statusLabel,endpointLabel,lastCallLabel,buttons})
        {
            component.setAlignmentX(java.awt.Component.LEFT_ALIGNMENT);
        }
        serverCard.add(statusLabel);
        serverCard.add(endpointLabel);
        serverCard.add(lastCallLabel);
        serverCard.add(javax.swing.Box.createVerticalStrut(4));
        serverCard.add(buttons);
        cardPanel.add(serverCard,"mcp");
        add(cardPanel,java.awt.BorderLayout.SOUTH);
        // Plain Enter triggers the "send" action. Shift+Enter and Ctrl+Enter are mapped to the
        // text area's own insert-break action, so they add a newline instead.
        InputMap inputMap = inputArea.getInputMap(WHEN_FOCUSED);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),"send");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
          InputEvent.SHIFT_DOWN_MASK),"insert-break");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
          InputEvent.CTRL_DOWN_MASK),"insert-break");
        inputArea.getActionMap().put("send",new SendAction(this));
        sendButton.addActionListener(e -> sendMessage());
        // The session reports text through this callback, which goes through
        // appendAssistantMessage and so reaches the history on the event thread.
        assistant = new AiChatSession(app,
          (java.util.function.Consumer<String>)
          text -> appendAssistantMessage(text),modelContext);
        setConfigs(configs,selectedKey);
        // Added after setConfigs, so the initial selection does not print "Switched to" into the
        // chat.
        modelCombo.addActionListener(e -> {
            if (updatingModels) return;
            LlmConfig config = (LlmConfig)modelCombo.getSelectedItem();
            if (config == null) return;
            applyConfig(config);
            appendUserMessage("Switched to "+config.displayName);
            updateControls();
            // Not a chat provider: show the quick guide once the popup is closed.
            if (!config.isChatProvider()) {
                modelCombo.hidePopup();
                // Deferred with invokeLater so the modal guide opens only after this selection
                // event has finished and the popup is closed.
                javax.swing.SwingUtilities.invokeLater(this::showQuickGuide);
            }
        });
        resetInputState();
        setToolTipText("<html><b>TALVITEC-LLM Assistant</b>.</html>");
    }

    /**
     * The label shows "Listening" in green while a server runs; otherwise it shows serverError, or
     * "Off", in red. The endpoint label keeps a single space when off, so it keeps its line
     * height.
     */
    private void updateStatus() {
        boolean on = mcpServer != null;
        statusLabel.setForeground(on?listeningColor:offColor);
        statusLabel.setText(on?"\u25cf Listening":"\u25cf "+(serverError==null?"Off":serverError));
        endpointLabel.setText(on?mcpServer.getEndpointUrl():" ");
        updateLastCall();
    }

    private void updateLastCall() {
        // The caller is empty both when no server runs and when the server has no lastCaller yet;
        // either way the label reads "no calls yet".
        var caller = mcpServer==null?Optional.<Caller>empty()
            :Optional.ofNullable(mcpServer.lastCaller);
        lastCallLabel.setText(caller.map(c->"last call "+c.name+" at "
            +timeFormat.format(c.time.atZone(java.time.ZoneId.systemDefault())))
            .orElse("no calls yet"));
    }

    // A selected entry that is not a chat provider shows the MCP status card
    // instead of the chat input; the timer refreshes the last call meanwhile.
    private void updateControls() {
        // Three outcomes: a chat provider shows an enabled chat card; another entry shows the MCP
        // card; no selection shows the chat card with input and send disabled. In the last two
        // cases the timer runs.
        boolean ready = isConfigReady();
        LlmConfig selected = (LlmConfig)modelCombo.getSelectedItem();
        boolean protocolOnly = selected != null && !ready;
        cardLayout.show(cardPanel, protocolOnly ? "mcp" : "chat");
        inputArea.setEnabled(ready && !busy);
        sendButton.setEnabled(ready && !busy);
        if (ready) refreshTimer.stop(); else refreshTimer.start();
        revalidate();
    }

    private void applyConfig(LlmConfig config) {
        // Non-chat entries configure the assistant with null, so an MCP-only entry never serves as
        // the chat model.
        assistant.configure(config==null||!config.isChatProvider()?null:config);
        if (config!=null) {
            // Stores the chosen display name in the user preferences under the default-model node;
            // setConfigs callers can pass it back as selectedKey. A failed sync is ignored and the
            // choice still applies for this session.
            var prefs = java.util.prefs.Preferences.userRoot()
                .node("/com/talvitec/gui/defaultaimodel");
            prefs.put("name",config.displayName);
            try { prefs.sync(); } catch (java.util.prefs.BackingStoreException ignored) {}
        }
        applyServerState(config);
    }

    /**
     * The server is wanted only for a non-chat config and listens on that config's port. Example:
     * a server on 8080 with a new config for 9090 is stopped and a new one is started on 9090; the
     * same port keeps the running server.
     */
    private void applyServerState(LlmConfig config) {
        boolean wantServer = config!=null && !config.isChatProvider();
        int desiredPort = wantServer?config.port:0;
        if (mcpServer!=null && (!wantServer || mcpServer.getPort()!=desiredPort)) {
            mcpServer.stop();
            mcpServer=null;
        }
        if (!wantServer) {
            serverError=null;
            updateStatus();
            return;
        }
        if (mcpServer!=null) {
            updateStatus();
            return;
        }
        try {
            McpServer mcp=new McpServer(assistant.getTools(),
                new McpImplementation("talvitec-gui",
                "5.1.0-beta6","TALVITEC"));
            // The server gets the assistant's queue and the stored access token, so MCP calls
            // share the session's tool handling with chat requests.
            mcpServer=new McpHttpServer(mcp,assistant.queue,TokenStore.getOrCreateToken());
            mcpServer.start(desiredPort);
            serverError=null;
            appendAssistantMessage("MCP server listening on `"+mcpServer.getEndpointUrl()
                +"`. The dialog has the token and the client configuration; pick another entry"
                +" in the dropdown above to stop it.");
        } catch (BindException ex) {
            mcpServer=null;
            serverError="Port "+desiredPort+" is already in use.";
            appendAssistantMessage("Could not start the MCP server: port "+desiredPort
                +" is already in use.");
        } catch (Exception ex) {
            mcpServer=null;
            serverError=ex.getMessage();
            appendAssistantMessage("Could not start the MCP server: "+ex);
        }
        updateStatus();
    }

    private void showQuickGuide() {
        String state=mcpServer!=null?"Listening":
            (serverError!=null?serverError:"Off");
        // The dialog receives a null endpoint when no server is running, along with a callback
        // that can restart it.
        String endpoint=mcpServer==null?null:mcpServer.getEndpointUrl();
        new McpGuideDialog(SwingUtilities.getWindowAncestor(this),
            state,endpoint,this::restartServer).setVisible(true);
    }

    /**
     * Stopping first makes applyServerState build a fresh server even when the port has not
     * changed, which a plain applyConfig would not do.
     */
    public final void restartServer() {
        if (mcpServer!=null) {
            mcpServer.stop();
            mcpServer=null;
        }
        applyServerState((LlmConfig)modelCombo.getSelectedItem());
    }

    /**
     * The selection is the config whose displayName equals selectedKey, else the first config. An
     * empty list selects nothing, which makes applyConfig(null) stop any server and clear the
     * assistant's model.
     */
    public final void setConfigs(List<LlmConfig> configs,String selectedKey) {
        updatingModels = true;
        try {
            modelCombo.setModel(new DefaultComboBoxModel<>(configs.toArray(new LlmConfig[0])));
            LlmConfig selected = null;
            for (LlmConfig config : configs) {
                if (config.displayName.equals(selectedKey)) {
                    selected = config;
                    break;
                }
            }
            if (selected==null&&!configs.isEmpty()) selected=configs.get(0);
            modelCombo.setSelectedItem(selected);
            applyConfig(selected);
        } finally {
            // Reset in finally so that an exception during the swap cannot leave the combo
            // listener muted for good.
            updatingModels = false;
        }
        modelCombo.setEnabled(!configs.isEmpty());
        updateControls();
    }

    private boolean isConfigReady() {
        LlmConfig config = (LlmConfig)modelCombo.getSelectedItem();
        return config != null && config.isChatProvider();
    }

    /**
     * Never below one row; 3 is used before the main options exist, and a configured 0 becomes 1.
     */
    static int maxInputRows() {
        return Math.max(1, Main.mainOptions==null?3:Main.mainOptions.aiInputMaxRows);
    }

    /**
     * Runs on the event thread after each reply. It re-enables input only when a chat provider is
     * selected, and it clears busy last.
     */
    private void resetInputState() {
        if (savedCursor!=null) {
            setCursor(savedCursor);
            savedCursor=null;
        }
        inputArea.setToolTipText(
          "<html><b>Your message to AI Assistant</b><br>"+
          "Press Enter to send, Shift+Enter for a new line.<br>"+
          "AI Assistant is <b>ready</b> and <b>waiting</b></html>");
        boolean ready = isConfigReady();
        inputArea.setEnabled(ready);
        sendButton.setEnabled(ready);
        busy = false;
    }

    /** Called by the send action too. */
    final void sendMessage() {
        // Blank input, or a request still running, does nothing and leaves the typed text in
        // place.
        String userMessage = inputArea.getText().trim();
        String describedView = modelContext.describeActiveView();
        if (userMessage.isEmpty() || busy) {
            return;
        }
        appendUserMessage(userMessage);
        inputArea.setText("");
        // The model sees the active view description before the question, for example "Context:
        // …\n\nUser: add a clock".
        String contextualized = "Context: "+describedView+"\n\nUser: "+userMessage;
        busy = true;
        final ChatPanel self = this;
        self.savedCursor = self.getCursor();
        self.setCursor(java.awt.Cursor.getPredefinedCursor(
        java.awt.Cursor.WAIT_CURSOR));
        self.inputArea.setToolTipText(
        "<html>AI Assistant is <b>busy working</b>.</html>");
        self.inputArea.setEnabled(false);
        self.sendButton.setEnabled(false);
        // assistant.ask blocks, so it runs off the event thread. Any exception becomes an "Error:
        // …" reply, so resetInputState is always queued and the input never stays locked.
        new Thread(() -> {
            String reply;
            try {
                reply = assistant.ask(contextualized);
            } catch (Exception exception) {
                reply = "Error: "+exception.getMessage();
            }
            appendAssistantMessage(reply);
            // Remember the document version of this assistant turn.
            modelContext.lastVersion = app.getDocument().getVersion();
            SwingUtilities.invokeLater(this::resetInputState);
        }).start();
    }

    /**
     * Depth-first, pre-order search of the element tree for the first element whose name attribute
     * is the given tag. It compares by identity, which works because HTML.Tag values are shared
     * constants, and returns null when no element matches.
     */
    private Element findTagElement(Element element, HTML.Tag ELEMENT_NAME) {
        for (int i=0; i<element.getElementCount(); i++) {
            Element ch = element.getElement(i);
            AttributeSet as = ch.getAttributes();
            Object name = as.getAttribute(StyleConstants.NameAttribute);
            if (name==ELEMENT_NAME) {
                return ch;
            }
            Element r = findTagElement(ch, ELEMENT_NAME);
            if (r!=null) {
                return r;
            }
        }
        return null;
    }

    private Element findBodyElement(HTMLDocument doc) {
        Element root = doc.getDefaultRootElement();
        // The direct lookup is tried first; the recursive walk covers a body nested deeper than
        // that lookup reaches.
        Element body = doc.getElement(doc.getDefaultRootElement(),
          StyleConstants.NameAttribute,HTML.Tag.BODY);
        if (body == null) {
            body = findTagElement(root,HTML.Tag.BODY);
        }
        return body;
    }

    /**
     * Safe to call from any thread, because the document change is queued with invokeLater. A null
     * text, as a reply from the session, is shown as a notice that names the selected model's
     * modelName.
     */
    private void appendAssistantMessage(final String text) {
        SwingUtilities.invokeLater(() -> {
            HTMLDocument document = (HTMLDocument) chatPane.getDocument();
            Element body = findBodyElement(document);
            try {
                if (text!=null) {
                    Node document2 = markdownParser.parse(text);
                    String html = htmlRenderer.render(document2);
                    document.insertBeforeEnd(body,html);
                } else {
                    LlmConfig config = (LlmConfig)modelCombo.getSelectedItem();
                    String name = config!=null ?config.modelName :"the selected model";
                    document.insertBeforeEnd(body,"<p>"+"null response (langchain4j-1.20.0 probably does not support "+name+")"+"</p>");
                }
            } catch (BadLocationException | IOException e) {
                // On a parse or insert failure, the raw Markdown is printed to stderr with the
                // stack trace, and the history stays as it was.
                System.err.println("MarkDown:\n"+text);
                e.printStackTrace(System.err);
            }
            // Moving the caret to the end scrolls the history so the newest message is visible.
            chatPane.setCaretPosition(chatPane.getDocument().getLength());
        });
    }

    /**
     * User text is also parsed as Markdown, so lists and code in a question render the same way as
     * in replies.
     */
    private void appendUserMessage(final String text) {
        SwingUtilities.invokeLater(() -> {
            HTMLDocument document = (HTMLDocument) chatPane.getDocument();
            Element body = findBodyElement(document);
            try {
                String html = htmlRenderer.render(markdownParser.parse(text));
                document.insertBeforeEnd(body,"<div class='user'>"+html+"</div>");
            } catch (BadLocationException | IOException e) {
                e.printStackTrace(System.err);
            }
            chatPane.setCaretPosition(chatPane.getDocument().getLength());
        });
    }
}
