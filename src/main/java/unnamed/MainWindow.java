/*
 * Runs the main window of a model editor. It builds the window's menus and tabs from an XML layout
 * resource, wires keyboard shortcuts and loads plug-in jars. It keeps the current document, the
 * compiled system and the problem list in observable repositories shared with the tabs. Every load
 * path follows one sequence: disconnect the engine, clear the compiled system, put the parsed
 * document in its holder, publish problems, then reconnect. Compilation runs asynchronously in the
 * engine, and its system and problems are published back on the Swing thread, where listeners
 * update tab enabling and the loaded version. The document, query-list and settings versions
 * recorded at load and save decide when to prompt about unsaved changes, and a chain of dialogs
 * handles license lease requests.
 */
package unnamed;

import com.talvitec.engine.Engine;
import com.talvitec.engine.EngineOptions;
import com.talvitec.engine.SwingFuture;
import com.talvitec.engine.connection.Connection;
import com.talvitec.gui.Main;
import com.talvitec.gui.ViewOptions;
import com.talvitec.language.LanguageServer;
import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Query;
import com.talvitec.model.io2.DTDException;
import com.talvitec.model.io2.Problem;
import com.talvitec.model.io2.XMLValidator;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.plugin.Plugin;
import com.talvitec.plugin.PluginWorkspace;
import com.talvitec.plugin.Registry;
import com.talvitec.plugin.Repository.ChangeType;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Taskbar;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.xml.sax.InputSource;

@TypeAliases(names = {
    "openRecentMenu",
    "openExampleMenu",
    "insertLscTemplateMenuItem",
    "showSelectionItem",
    "showGuardItem",
    "showSyncItem",
    "showUpdateItem",
    "showInvariantItem",
    "showExponentialRateItem",
    "showProbabilityItem",
    "showCommentsItem",
    "showGridItem",
    "snapToGridItem",
    "showGanttChartItem",
    "markVisited",
    "showCoverage",
    "toolsMenu",
    "toolsMenu_CheckSyntax",
    "optionsMenu", 
    "engineSelect",
    "engineGroup",
    "engineConfigItem",
    "selectButton",
    "branchPointToolButton",
    "instanceLineToolButton",
    "messageToolButton",
    "updateToolButton",
    "conditionToolButton",
    "prechartToolButton",
    "previewBuildInfo",
    "tabs",
    "markVisitedHeatmap",
    "coverageMenu"
  }
)
public final class MainWindow extends javax.swing.JFrame implements com.talvitec.model.core2.CommandListener {
    // Shared by every clone made in getDocumentClone, which sets it as the clone's prototype.
    private static ReportPrototype prototype = new ReportPrototype();
    // systemLocale is captured once at class initialization; resourceLocale is derived from it in
    // the static block below and decides which bundle variant every string comes from.
    private static final java.util.Locale systemLocale = java.util.Locale.getDefault(), resourceLocale;
    static {
        // On macOS the locale gets the variant "mac", so ResourceBundle lookup first tries
        // mac-specific bundles and falls back to the plain language and country ones; for example,
        // en_US becomes en_US_mac.
        if (SwixmlEngine.isMacOSX()) {
            resourceLocale = java.util.Locale.of(systemLocale.getLanguage(), systemLocale.getCountry(), "mac");
        } else {
            resourceLocale = systemLocale;
        }
    }
    
    // Source of every user-visible string and shortcut in this class, looked up with
    // resourceLocale; a missing key makes getString throw MissingResourceException.
    public static final java.util.ResourceBundle resourceBundle = java.util.ResourceBundle.getBundle("locale.SystemInspector", resourceLocale);
    
    // Read during class initialization, so a bundle without this key fails class loading rather
    // than the first settings validation.
    private static final String unsupportedOption = resourceBundle.getString("unsupported_option");

    /// Plug-in API
    public final PluginRegistry repository = new PluginRegistry();
    
    // The window's only engine; connection choice, compilation, licensing and lease requests all
    // go through it.
    public final Engine engine = new Engine();
    // savedVersion is the document version at the last load or save and feeds
    // confirmUnsavedChanges. loadedVersion is the version of the document the current compiled
    // system was built from; the systemHolder listener in the constructor maintains it, and it is
    // null when there is no system.
    private String savedVersion, loadedVersion; 
    
    // The holders all come from repository, so the editor tab and plug-ins, which receive that
    // registry, observe the same document, system and problem list. repository must stay declared
    // above these fields because field initializers run in textual order.
    private final ObservableRepository<Document> documentHolder = repository.getDocumentRepository();

    public final ObservableRepository<TalvitecSystem> systemHolder = repository.getSystemRepository();
    
    public final ObservableRepository<java.util.ArrayList<Problem>> problemsHolder = repository.getProblemsRepository();

    
    // Every load path calls this with null before replacing the document. The call also resets
    // both strategy repositories to new empty lists, so strategies from an earlier system do not
    // survive.
    private void setSystem(TalvitecSystem sys) {
        systemHolder.put(sys);
        repository.getStrategyRepository().put(new java.util.ArrayList<>());
        repository.getZoneStrategyRepository().put(new java.util.ArrayList<>());
    }
    
    // The tab used for the editor-only checks in template actions and undo/redo selection; the
    // constructor sets it to editorTab.
    public ZoomablePanel currentTab;

    // The resize listener is registered on the frame in the constructor, and the autocomplete
    // actions get their key bindings there too.
    public final AutocompleteHost autocomplete = new AutocompleteHost(this);
    public final AutocompleteResizer resizeListener = new AutocompleteResizer(this.autocomplete);

    // Must be created before the action fields below, which read its actions while fields are
    // initialized; moving those fields above this one would make construction throw a
    // NullPointerException.
    public final ProcessTemplateEditor editorTab = new ProcessTemplateEditor(repository, this);

    /* Editor actions */
    public final javax.swing.AbstractAction gridOnAction = editorTab.zoomOutAction;

    // Like the other fields in this group, this holds the very action object owned by editorTab,
    // so enabling or disabling it here changes the editor's action as well.
    public final javax.swing.AbstractAction snapAction = editorTab.fitToWindowAction;

    public final javax.swing.AbstractAction coarserAction = editorTab.undoAction;

    public final javax.swing.AbstractAction tighterAction = editorTab.redoAction;

    public final javax.swing.AbstractAction snapifyAction = editorTab.deleteAction;

    public final javax.swing.AbstractAction selectToolAction = editorTab.zoomInAction;

    public final javax.swing.AbstractAction transitionToolAction = editorTab.pasteAction;

    public final javax.swing.AbstractAction locationToolAction = editorTab.selectAllAction;

    public final javax.swing.AbstractAction branchPointToolAction = editorTab.newTemplateAction;
    public final javax.swing.AbstractAction nailToolAction = editorTab.removeTemplateAction;
    public final javax.swing.AbstractAction exportTemplateAction = editorTab.copyAction;

    public final javax.swing.AbstractAction instanceLineToolAction = editorTab.renameAction;

    public final javax.swing.AbstractAction prechartToolAction = editorTab.moveUpAction;

    public final javax.swing.AbstractAction messageToolAction = editorTab.moveDownAction;
    public final javax.swing.AbstractAction conditionToolAction = editorTab.findAction;
    public final javax.swing.AbstractAction updateToolAction = editorTab.replaceAction;
    public final javax.swing.AbstractAction convertAction = new ConvertSyntaxAction(this);

    public final javax.swing.AbstractAction checkSyntaxAction = new ResetAction(this);

    public final javax.swing.AbstractAction addTemplateAction = new NewTemplateAction(this);
    public final javax.swing.AbstractAction deleteTemplateAction = new DeleteTemplateAction(this);
    public final javax.swing.AbstractAction addLscTemplateAction = new NewLscTemplateAction(this);

    public final javax.swing.AbstractAction viewProcessesAction = new ViewProcessesAction(this);

    public final javax.swing.AbstractAction viewVariablesAction = new ViewVariablesAction(this);

    /* Miscellaneous actions */
    private final EditTransferHandler editActions = EditTransferHandler.getInstance();
    // Aliases the shared EditTransferHandler's select-all action; updateEditActions and
    // updateLscToolState enable it only when a document exists.
    public final javax.swing.Action selectAllAction = editActions.selectAllAction;
    
    // Declared before viewFullDBMAction and coverageAction, which read actions from it during
    // field initialization.
    final SymbolicSimulatorTab verificationTab = new SymbolicSimulatorTab(this);
    
    // Not added as a tab in the constructor; it is reached through a toggle item in the tools menu
    // instead.
    public final TestCasePanel simulatorTab = new TestCasePanel(this);

    public final javax.swing.AbstractAction viewFullDBMAction = verificationTab.viewAction;

    public final javax.swing.AbstractAction markVisitedAction = new ClearVisitedHeatmapAction(this);
    public final javax.swing.AbstractAction markHeatmapAction = new ClearVisitedAction(this);
    public final javax.swing.AbstractAction coverageAction = verificationTab.coverageAction;
    
    // Declared before showGanttAction, which reads its simulation action.
    final SimulatorPane ganttTab = new SimulatorPane(this);
    
    public final javax.swing.AbstractAction showGanttAction = ganttTab.simulationAction;

    // Receives the private document holder directly, so it sees document replacements made by any
    // load path.
    public final QueryPanel queriesTab = new QueryPanel(this, this.documentHolder);
    
    public final javax.swing.AbstractAction importQueriesAction = queriesTab.openHelpAction;
    public final javax.swing.AbstractAction exportQueriesAction = queriesTab.exportQueriesAction;
    public final javax.swing.AbstractAction plotsAction = queriesTab.editQueriesAction;
    
    // Both choosers are final and are assigned only in the constructor, after the layout has been
    // loaded.
    final FileChooser saveFileChooser;
    final FileChooser openFileChooser;

    private JPanel previewBuildInfo;
    
    public final javax.swing.AbstractAction importTemplateAction = new ImportTemplatesAction(this);
    
    // Orders elements left to right by x and breaks ties by y. For example, (3,5) sorts before
    // (3,7), and (2,9) sorts before both; elements with equal x and y compare as 0.
    final java.util.Comparator<Element> elementOrder = (Element e1, Element e2) -> {
        int x1 = e1.getX();
        int x2 = e2.getX();
        if (x1 < x2) return -1;
        if (x1 == x2) {
            return Integer.compare(e1.getY(), e2.getY());
        }
        return 1;
    };

    /* Clipboard operations */
    public final javax.swing.Action cutAction = EditTransferHandler.getCutAction();
    public final javax.swing.Action copyAction = EditTransferHandler.getCopyAction();
    public final javax.swing.Action pasteAction = EditTransferHandler.getPasteAction();
    public final javax.swing.Action deleteAction = editActions.deleteAction;

    // These component fields have no assignment in this class; the constructor uses them only
    // after the layout has been loaded into this object.
    public javax.swing.JCheckBoxMenuItem showGanttChartItem;
    private javax.swing.JCheckBoxMenuItem showGridItem;
    private javax.swing.JCheckBoxMenuItem snapToGridItem;
    javax.swing.JCheckBoxMenuItem showGuardItem, showSelectionItem, showSyncItem, showUpdateItem,
            showInvariantItem, showExponentialRateItem, showProbabilityItem, showCommentsItem;
    public javax.swing.JMenu coverageMenu;
            public javax.swing.JCheckBoxMenuItem markVisited;
            public javax.swing.JCheckBoxMenuItem markVisitedHeatmap;
            public javax.swing.JMenuItem showCoverage;
    
    /* Help menu */
    public final javax.swing.AbstractAction helpAction = new DocumentationAction(this);

    public final javax.swing.AbstractAction aboutAction = new CutAction(this);    
    public final javax.swing.AbstractAction preferencesAction = new CopyAction(this);
    
    boolean connecting;
    javax.swing.JMenu openExampleMenu;
    private javax.swing.JMenu openRecentMenu;
    private javax.swing.JMenuItem insertLscTemplateMenuItem;
    private javax.swing.JToggleButton branchPointToolButton;
    private javax.swing.JToggleButton instanceLineToolButton, messageToolButton, updateToolButton, conditionToolButton, prechartToolButton;
    private javax.swing.JMenu oslcMenu;
    private javax.swing.JMenu toolsMenu;
    private javax.swing.JMenuItem toolsMenu_CheckSyntax;
    private javax.swing.JMenu optionsMenu;
    private javax.swing.JMenu engineSelect;
    private javax.swing.ButtonGroup engineGroup;
    private javax.swing.JMenuItem engineConfigItem;
    
    // One action shared by every radio item built in setConnections; each item carries its
    // connection name as the action command.
    private RunCommandAction engineSelectAction = new RunCommandAction(this);
    
    // Model special (start)
    
    CommandManager commandManager; 
    // Set on every executed, undone or redone command, and by the tool-state methods depending on
    // whether a document exists.
    boolean modified;
    // Model special (end)
    
    // Model Related Actions
    public final javax.swing.AbstractAction undoAction = new UndoAction(this);
    public final javax.swing.AbstractAction redoAction = new RedoAction(this);
    public javax.swing.AbstractAction findAction = this.editorTab.declarationAction;
    public javax.swing.AbstractAction replaceAction = this.editorTab.guardAction;
    
    // Save State (start)
    private int queryListVersion;
    
    public final javax.swing.AbstractAction saveSystemAction = new ZoomOutAction(this);
    
    public final javax.swing.AbstractAction saveSystemAsAction = new ZoomInAction(this);
    
    public final javax.swing.AbstractAction copyModelAction = new CopyModelAction(this);
    public final javax.swing.AbstractAction pasteModelAction = new ConnectAction(this);
    
    public final javax.swing.AbstractAction reloadAction = new ReloadAction(this);
    
    // Select Model Editor View
    javax.swing.JTabbedPane tabs;
    
    public final javax.swing.AbstractAction exitAction = new ExportAction(this);

    // Save State (end)
    // Zoom state (start)
    public final javax.swing.AbstractAction zoomToFitAction = new ZoomToFitAction(this);
    
    public final javax.swing.AbstractAction zoomToAction = new ZoomAction(this);

    public final javax.swing.AbstractAction zoomInAction = new TabZoomInAction(this);
    public final javax.swing.AbstractAction zoomOutAction = new TabZoomOutAction(this);
    // Attached to the current tab in the constructor. Only the canZoom and canZoomToFit properties
    // are handled, and their new values must be Boolean or the cast fails.
    final java.beans.PropertyChangeListener zoomPropertyListener = (java.beans.PropertyChangeEvent evt) -> {
        switch (evt.getPropertyName()) {
            case "canZoom":
                setZoomEnabled((Boolean) evt.getNewValue());
                break;
            case "canZoomToFit":
                setZoomToFitEnabled((Boolean) evt.getNewValue());
                break;
        }
    };
    // Zoom state (end)

    private final TitleListener fileNameListener = new TitleListener(this);
    
    public final javax.swing.AbstractAction showLabelsAction = new ToggleOptionAction(this);
    public final javax.swing.AbstractAction showAllLabelsAction = new ShowAllItemsAction(this);
    
    // Built in the constructor on the options menu's popup; validateSettings uses it to check each
    // settings object and to collect unsupported option names.
    final EngineSettingsMenu settingsChecker;
    
    private final DocumentChangeListener documentListener = new DocumentChangeListener(this);
    
    // Last value passed to setServerAvailable; the systemHolder listener replays it so tab
    // enabling is recomputed for each new system.
    private boolean serverAvailable = false;
    
    // Tab State (start)
    private final TabChangeListener tabChangeListener = new TabChangeListener(this);
    // Tab state (end)

    public final javax.swing.AbstractAction newSystemAction = new VerifyAction(this);

    public final javax.swing.AbstractAction openSystemAction = new OpenSystemAction(this);
    
    ConnectionsDialog statusDialog;
    
    public final javax.swing.AbstractAction engineConfigAction = new ShowConnectionsAction(this);
    
    LlmConfigDialog connectionDialog;

    public final javax.swing.AbstractAction llmSettingsAction = new OpenAiModelsAction(this);
    
    private javax.swing.JToggleButton selectButton;

    // Checks only the header. After optional leading whitespace the text must start with an XML
    // declaration, and after the declaration's closing '>' and any whitespace the expected DOCTYPE
    // must follow. Text without the declaration, including an empty string, returns false. If no
    // '>' exists, the position runs past the end and the final startsWith returns false.
    public static boolean isTalvitecXml(String str) {
        int pos;
        for (pos = 0; pos < str.length() && Character.isWhitespace(str.charAt(pos)); pos++) {}
        if (!str.startsWith("<?xml ", pos)) {
            return false;
        }
        while (pos < str.length() && str.charAt(pos) != '>') {
            pos++;
        }
        // The do-while steps over the '>' itself before skipping whitespace, so the DOCTYPE check
        // starts just after the declaration.
        do {
            pos++;
        } while (pos < str.length() && Character.isWhitespace(str.charAt(pos)));
        return str.startsWith("<!DOCTYPE nta PUBLIC ", pos);
    }

    // Registered with the keyboard focus manager in the constructor, so it sees every key event
    // before the focused component does.
    private final KeyBindings shortcutDispatcher = new KeyBindings();
    // Final and assigned near the end of the constructor; showLicenseDialog relies on it.
    private final PreferencesDialog preferencesDialog;

    // Binds with an empty parameter; see bindActionWithParam.
    private void bindAction(String id, javax.swing.Action action) {
        bindActionWithParam(id, action, "");
    }

    // Each shortcut text comes from the bundle under the given id. A blank value leaves the action
    // unbound, and a missing key throws MissingResourceException.
    private void bindActionWithParam(String id, javax.swing.Action action, String param) {
        final String shortcut = resourceBundle.getString(id);
        if (!shortcut.isBlank()) {
            shortcutDispatcher.bind(shortcut, action, param);
        }
    }

    // Created on first use in validateDtd and reused for later validations.
    private XMLValidator dtdValidator = null;

    // The most recent language-server upload, kept so that a newer upload can cancel it.
    private SwingFuture<Void> languageServerUpload;
    
    // Each call returns a new loader whose "#name" property reports changes to fileNameListener,
    // so any document loaded through it keeps the window informed of its name.
    public final InspectorPrototype createXmlLoader() {
        InspectorPrototype loader = new InspectorPrototype();
        loader.getProperty("#name").addListener(this.fileNameListener);        
        return loader;
    }
    
    // Calls editorTab.refreshFields() before reading the holder, so every caller triggers that
    // refresh; the result may be null, as validateSettings checks.
    public final Document getDocument() {
        editorTab.refreshFields();
        return this.documentHolder.get();
    }
    
    // The clone gets the shared static prototype. CloneNotSupportedException is rethrown
    // unchecked; any other exception is logged to standard error and rethrown unchanged.
    public final Document getDocumentClone() {
        try {
            Document doc = (Document) getDocument().clone();
            doc.setPrototype(prototype);
            return doc;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            System.err.println("getCloneOfDocument: " + e.getMessage());
            throw e;
        }
    }
    
    // Detaches this window from the previous manager before attaching to the selected tab's, so
    // command events from a deselected tab stop arriving. The selected component must be a
    // ZoomablePanel; a tab returning null leaves no manager. The window is marked modified either
    // way.
    public final void switchCommandManager() {
        if (commandManager != null) {
            commandManager.removeCommandListener(this);
            commandManager = null;
        }
        commandManager = ((ZoomablePanel) tabs.getSelectedComponent()).getCommandManager2();
        if (commandManager != null) {
            commandManager.addCommandListener(this);
        }
        modified = true;
    }
    
    // Persists the chosen name under a per-user preferences node, which the constructor reads back
    // as the default connection. A failed sync is ignored. Radio items are selected by comparing
    // their text with the name, so an unknown name leaves none selected.
    final void selectConnection(String s) {
        engine.setConnectionMode(s);
        java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot().node("/com/talvitec/gui/defaultconnection");
        prefs.put("name", s);
        try {
            prefs.sync();
        } catch (java.util.prefs.BackingStoreException e) { /* Ignore */ }
        for (java.awt.Component menuItem : engineSelect.getMenuComponents()) {
            if (menuItem instanceof javax.swing.JRadioButtonMenuItem) {
                var menuItem2 = (javax.swing.JRadioButtonMenuItem) menuItem;
                menuItem2.setSelected(menuItem2.getText().equals(s));
            }
        }
        engine.tryConnect();
    }
    
    // Reloads the stored options into the dialog before each display, then shows it centered on
    // this window.
    public final void showLicenseDialog() {
        preferencesDialog.loadOptions();
        preferencesDialog.setLocationRelativeTo(this);
        preferencesDialog.setVisible(true);
    }
    
    // Order matters: the engine is disconnected and the compiled system cleared before the new
    // document replaces the old one, and reconnection happens only after loading. If loading
    // throws, the engine stays disconnected and the system stays null. loadUri already loads the
    // default queries; when the queries tab is selected, they are loaded once more after
    // reconnecting.
    public final void openUri(URI uri, boolean example) throws IOException {
        this.engine.forceDisconnect();
        setSystem(null);
        loadUri(uri, example);
        connectEngine();
        if (this.tabs.getSelectedComponent() == this.queriesTab) {
            this.queriesTab.loadDefaultQueries();
        }
    }
    
    // MalformedURLException is a subclass of IOException, so its clause must come first. It is
    // rethrown unchecked, while other I/O failures only produce an error dialog.
    public final void openFile(File file) {
        try {
            loadFile(file);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            Main.errorDialog.showMessage(e.getMessage());
        }
    }

    // Unlike openFile, this lets I/O failures propagate to the caller; the current directory and
    // the recent list are updated only after a successful load.
    public final void loadFile(File file) throws IOException {
        openUri(file.toURI(), false);
        Main.setCurrentDir(file.getParentFile());
        addRecentFile(file);
        // Tabs that work on the compiled system get it refreshed after loading
        ZoomablePanel selected = (ZoomablePanel) tabs.getSelectedComponent();
        // Deferred with invokeLater so the work runs after the current event finishes;
        // updateSystemIfNeeded then either compiles or just pushes settings to the engine.
        if (selected == verificationTab) {
            EventQueue.invokeLater(this::updateSystemIfNeeded);
            return;
        }
        if (selected == ganttTab) {
            EventQueue.invokeLater(this::updateSystemIfNeeded);
            return;
        }
        if (selected == simulatorTab) {
            EventQueue.invokeLater(this::updateSystemIfNeeded);
        }
    }

    // A file that no longer exists is removed from the recent list, and its menu item, found by
    // matching the item's tooltip against the path, is dropped; the menu is disabled once the list
    // is empty. An existing file opens only if confirmUnsavedChanges allows it.
    final void openRecentFile(File file) {
        if (!file.exists()) {
            Main.mainOptions.recentOpenedFiles.remove(file.getPath());
            if (Main.mainOptions.recentOpenedFiles.isEmpty()) {
                openRecentMenu.setEnabled(false);
            }
            Optional<JMenuItem> missingItem = Optional.empty();
            for (Component component : openRecentMenu.getMenuComponents()) {
                if (component instanceof JMenuItem
                        && ((JMenuItem) component).getToolTipText().equals(file.getPath())) {
                    missingItem = Optional.of((JMenuItem) component);
                    break;
                }
            }
            missingItem.ifPresent(openRecentMenu::remove);
            JOptionPane.showMessageDialog(this, file, "File missing!", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (confirmUnsavedChanges()) {
            openFile(file);
        }
    }
    
    // Collects unsupported options from the document settings and from each query's own settings
    // into one list. Each is reported as a WARNING problem, and a single UPDATED change fires only
    // if something was skipped. The method then enables the options menu and passes the document
    // settings to the engine.
    final void validateSettings() {
        Document doc = getDocument();
        if (doc == null) return;
        List<String> skipped = new ArrayList<>();
        EngineSettings settings = doc.getSettings();
        // A document without settings gets a fresh EngineSettings, which is validated and stored;
        // its "#settingsChanged" property is then set to null, as after loading.
        if (settings == null) {
            settings = new EngineSettings(null);
            settingsChecker.validateSettings(settings, skipped);
            doc.setProperty("settings", settings);
            doc.setProperty("#settingsChanged", null);
        } else {
            settingsChecker.validateSettings(settings, skipped);
        }

        // Queries without their own settings are skipped. The settings variable is reused here, so
        // after the loop it no longer holds the document's settings, which is why the engine call
        // reads them from the document again.
        for (Query query : doc.getQueryList().getChildrenAs(Query.class)) {
            settings = query.getSettings();
            if (settings != null) {
                settingsChecker.validateSettings(settings, skipped);
            }
        }
        for (String option : skipped) {
            problemsHolder.get().add(new Problem("WARNING", "options", unsupportedOption + ": " + option));
        }
        if (!skipped.isEmpty()) {
            problemsHolder.fireChange(ChangeType.UPDATED);
        }
        optionsMenu.setEnabled(true);
        engine.setOptionSettings(doc.getSettings());
    }
    
    // The LSC tools are enabled exactly when enabled is false, and branchPointToolAction ends up
    // equal to enabled; select stays enabled, as the LSC canvas uses it too. If any tool other than
    // "select-select-tool" is active, the select tool is restored by clicking its button. The
    // modified flag follows whether a document exists.
    public final void updateLscToolState(boolean enabled) {
        if (getDocument() != null) {
            this.modified = true;
            this.selectAllAction.setEnabled(true);
            this.editorTab.setNavigationEnabled(true);
        } else {
            this.modified = false;
            this.selectAllAction.setEnabled(false);
            this.editorTab.setNavigationEnabled(false);
        }
        // setToolsEnabled also sets selectToolAction and branchPointToolAction, and both are set
        // again afterwards, so this order decides their final values.
        setToolsEnabled(enabled);
        selectToolAction.setEnabled(true);
        String selectName = "select-select-tool";
        String currentName = this.editorTab.getActiveEditor().getCurrentToolName();
        if (!currentName.equals(selectName)) {
            this.selectButton.doClick();
        }
        // Runs after the tool updates, so the template actions depend only on the current tab and
        // the templates, not on the enabled argument.
        updateTemplateActions();
        instanceLineToolAction.setEnabled(!enabled);
        prechartToolAction.setEnabled(!enabled);
        messageToolAction.setEnabled(!enabled);
        conditionToolAction.setEnabled(!enabled);
        updateToolAction.setEnabled(!enabled);
        addLscTemplateAction.setEnabled(true);
        branchPointToolAction.setEnabled(enabled);
    }
    
    // Every template action is disabled outside the editor tab. Deleting also needs a current
    // template and at least two templates; for example, with one template delete stays off, so the
    // last template cannot be removed. Export needs only a current template.
    public final void updateTemplateActions() {
        boolean enable = (currentTab == editorTab);
        deleteTemplateAction.setEnabled(enable && editorTab.getTemplateCount() > 1 && editorTab.hasCurrentTemplate());
        addTemplateAction.setEnabled(enable);
        importTemplateAction.setEnabled(enable);
        exportTemplateAction.setEnabled(enable && editorTab.hasCurrentTemplate());
    }
    
    public final void setAddLscTemplateEnabled(boolean enabled) {
        addLscTemplateAction.setEnabled(enabled);
    }
    
    // Sets the five plain editing tools together; callers that need the select tool or the branch
    // point tool to differ set them again after this call.
    public final void setToolsEnabled(boolean enabled) {
        selectToolAction.setEnabled(enabled);
        this.locationToolAction.setEnabled(enabled);
        nailToolAction.setEnabled(enabled);
        this.transitionToolAction.setEnabled(enabled);
        branchPointToolAction.setEnabled(enabled);
    }
    
    // os matters only when a document exists; with no document the window is treated as unmodified
    // either way. Every tool and LSC action ends up disabled. importTemplateAction is first set by
    // updateTemplateActions and then turned off at the end, so the later line decides.
    public final void updateEditActions(boolean os) {
        boolean p = (getDocument() != null);
        if (os && p) {
            modified = true;
            selectAllAction.setEnabled(true);
            editorTab.setNavigationEnabled(true);
        } else {
            modified = false;
            selectAllAction.setEnabled(false);
            editorTab.setNavigationEnabled(false);
        }
        setToolsEnabled(false);
        updateTemplateActions();
        instanceLineToolAction.setEnabled(false);
        prechartToolAction.setEnabled(false);
        messageToolAction.setEnabled(false);
        conditionToolAction.setEnabled(false);
        updateToolAction.setEnabled(false);
        addLscTemplateAction.setEnabled(false);
        importTemplateAction.setEnabled(false);
    }
    
    // The loader fills the cleared shared problem list directly; listeners learn of it only
    // through the UPDATED event, which fires after the new document is in the holder.
    private void loadUri(URI uri, boolean example) throws IOException {
        this.problemsHolder.get().clear();
        Document doc = createXmlLoader().load(uri, this.problemsHolder.get());
        this.documentHolder.put(doc);
        this.problemsHolder.fireChange(ChangeType.UPDATED);
        doc.setProperty("#settingsChanged", null);
        // uriToFile turns jar: URIs into their inner path, so the name and the default-model check
        // below also work for bundled resources.
        File f = uriToFile(uri);
        // Documents that are not plain files, the bundled default model and examples get a display
        // name but no "#file", so a later save asks for a location. The name defaults to the file
        // name and is replaced by the URL-decoded value of a name= parameter; for example, the
        // query "id=3&name=Train%20Gate" gives "Train Gate". With several such parameters, the
        // last one wins.
        if (!"file".equals(uri.getScheme()) || f.getPath().contains("com/talvitec/resource/default.xml") || example) {
            String name = f.getName();
            String query = uri.getQuery();
            if (query != null) {
                String queries[] = query.split("&");
                for (String elem : queries) {
                    int offset;
                    String qname;
                    if ((offset = elem.indexOf("name=")) >= 0) {
                        qname = java.net.URLDecoder.decode(elem.substring(offset + 5), StandardCharsets.UTF_8);
                        name = qname;
                    }
                }
            }
            this.setDocumentName(name);
        } else {
            // A real file sets both "#file" and the name through setDocumentFile.
            this.setDocumentFile(new File(uri.getPath()));
        }
        
        // Resets the document version.
        this.savedVersion = doc.getVersion();
        
        // Together with savedVersion, this baseline makes the fresh document count as unchanged.
        // Clearing loadedVersion means the next shouldUpdateSystem compiles without asking.
        this.queryListVersion = doc.getQueryList().getVersion();
        this.loadedVersion = null;
        // Reattaches this window to the selected tab's command manager and sets modified.
        this.switchCommandManager();
                
        this.queriesTab.loadDefaultQueries();
    }

    // Loads the bundled default model from the system class path, then clears "#file" and "#name"
    // so the new model is untitled. Load or URI conversion errors end in an error dialog, with the
    // engine left disconnected.
    public final void newModel() {
        try {
            this.engine.forceDisconnect();
            loadedVersion = null;
            setSystem(null);
            var url = ClassLoader.getSystemResource("com/talvitec/model/default.xml");
            loadUri(url.toURI(), false);
            setDocumentFile(null);
            setDocumentName((String) null);
            connectEngine();
        } catch (IOException | URISyntaxException ex) {
            Main.errorDialog.showMessage(ex.getMessage());
        }
    }
    
    // True when the document has changed since the loaded system was built, and either no system
    // is loaded or the user confirms. With loadedVersion null it returns true without a prompt;
    // with equal versions it returns false; with different versions and a loaded system it asks
    // the user. Requires a document.
    public final boolean shouldUpdateSystem() {
        final String documentVersion = getDocument().getVersion();
        final String againVisite = resourceBundle.getString("si_shouldUpdateSystemMessage");
        return !documentVersion.equals(loadedVersion) && (loadedVersion == null || Main.choiceDialog.confirm(againVisite));
    }

    // When no recompilation happens, the engine still receives the current document settings.
    private void updateSystemIfNeeded() {
        if (shouldUpdateSystem()) {
            refreshSystem();
        } else {
            this.engine.setOptionSettings(getDocument().getSettings());
        }
    }
    
    // Compiles and uploads the same clone, so the live document can keep changing while both run;
    // neither call waits for the other.
    public final void refreshSystem() {
        Document document = getDocumentClone();
        compileDocument(document);
        uploadToLanguageServer(document);
    }
    
    // Runs only when an initialized language server exists. A pending upload is cancelled without
    // interruption before the new one starts, so only the latest document is sent, and failures
    // are reported through the error dialog on the Swing thread.
    public final void uploadToLanguageServer(Document document) {
        LanguageServer.initializedInstance().ifPresent(server -> {
            if (languageServerUpload != null) {
                languageServerUpload.cancel(false);
            }
            languageServerUpload = server.upload(document);
            languageServerUpload.swingExceptionally(Main.errorDialog::report);
        });
    }
    
    // Returns at once. The result completes with the compiled system, or with null when
    // compilation produced none or failed. The same problems list goes to both getSystem and
    // getLscProcess, and the Swing-thread step publishes it as the new problem list, replacing the
    // old one.
    public final SwingFuture<TalvitecSystem> compileDocument(Document doc) {
        var result = new SwingFuture<TalvitecSystem>();
        var problems = new ArrayList<Problem>();
        // Compilation failures are passed to showNonLicenseException; the final exceptionally step
        // completes the result with null on failure.
        engine.getSystem(doc, problems)
        .swingExceptionally(Main::showNonLicenseException)
        .thenAccept(system -> {
            engine.getLscProcess(doc, problems).swingAccept(lscProcess -> {
                // Settings are taken from the compiled system's document rather than from doc, and
                // only when a system exists.
                final var engineSettings = system != null ? system.getDocument().getSettings() : null;
                if (engineSettings != null) {
                    engine.setOptionSettings(engineSettings);
                }
                if (Main.mainOptions.checkOverlaps) {
                    checkOverlaps(doc, problems);
                }
                problemsHolder.put(problems);
                if (system == null) {
                    var sb = new java.io.ByteArrayOutputStream();
                    var out = new java.io.PrintStream(sb);
                    problems.forEach(problem -> out.println(problem.getType().toUpperCase() 
                        + " in " + problem.getXPath()
                        + " on line " + problem.getFirstLine()
                        + " column " + problem.getFirstColumn()
                        + ": " + problem.getMessage() + "."));
                    
                    out.close();
                    Main.errorDialog.showDialog(resourceBundle.getString("si_syntaxErrorsMessage"), sb.toString());
                } else {
                    setSystem(system);
                    setServerAvailable(true);
                }
            
                result.complete(system);
            });
        }).exceptionally(ex -> {
            result.complete(null);
            return null;
        });
        return result;
    }
    
    // The visitor appends any overlaps to problems. An exception while visiting is shown but does
    // not stop compilation, and the problems found before it stay in the list.
    private void checkOverlaps(Document doc, ArrayList<Problem> problems) {
        OverlapChecker checker = new OverlapChecker(this, problems);
        try {
            doc.accept(checker);
        } catch (Exception ex) {
            Main.errorDialog.handleThrowable(ex);
        }
    }

    // Zoom-to, zoom-in and zoom-out share one flag; zoom-to-fit is tracked separately because tabs
    // report it as its own property.
    public final void setZoomEnabled(boolean enabled) {
        zoomToAction.setEnabled(enabled);
        zoomInAction.setEnabled(enabled);
        zoomOutAction.setEnabled(enabled);
    }

    public final void setZoomToFitEnabled(boolean enabled) {
        zoomToFitAction.setEnabled(enabled);
    }

    // syncRecentMenuItems first makes the item count equal the list size, so index i in the menu
    // matches entry i in the list; each item is then given its path and position.
    private void updateRecentMenu() {
        openRecentMenu.setEnabled(!Main.mainOptions.recentOpenedFiles.isEmpty());
        syncRecentMenuItems();

        var components = openRecentMenu.getMenuComponents();
        for (int i = 0; i < components.length; i++) {
            var component = components[i];
            if (component instanceof RecentFileMenuItem menuItem) {
                menuItem.setRecentFile(Main.mainOptions.recentOpenedFiles.get(i), i);
            }
        }
    }

    // Only the count is adjusted; which items stay does not matter, because updateRecentMenu
    // relabels all of them. For example, 5 items and 3 files removes the first item twice, while 3
    // items and 5 files appends two new ones.
    private void syncRecentMenuItems() {
        final int requiredCount = Main.mainOptions.recentOpenedFiles.size();
        final int currentCount = openRecentMenu.getMenuComponentCount();
        if (currentCount == requiredCount)
            return;

        for (int i = currentCount; i > requiredCount; i--) {
            openRecentMenu.remove(0);
        }
        for (int i = currentCount; i < requiredCount; i++) {
            openRecentMenu.add(new RecentFileMenuItem(this));
        }
    }
    
    // Adds the file to the stored list first, then rebuilds the menu from that list.
    private void addRecentFile(File file) {
        Main.mainOptions.addRecentFile(file);
        updateRecentMenu();
    }
    
    // Any command on the attached manager marks the window modified and fires UPDATED on the
    // document holder, so document observers are notified even though the document object is the
    // same.
    @Override
    public final void executed(CommandManager manager, Command cmd) {
        modified = true;
        documentHolder.fireChange(ChangeType.UPDATED);
    }

    // After an undo, the editor selects the element the command changed, but only when the editor
    // tab is current; the cast requires that element to be an Element.
    @Override
    public final void undone(CommandManager manager, Command cmd) {
        modified = true;
        documentHolder.fireChange(ChangeType.UPDATED);
        if (currentTab == editorTab) {
            editorTab.selectElement((Element) cmd.getModifiedElement());
        }
    }

    @Override
    public final void redone(CommandManager manager, Command cmd) {
        modified = true;
        documentHolder.fireChange(ChangeType.UPDATED);
        if (currentTab == editorTab) {
            editorTab.selectElement((Element) cmd.getModifiedElement());
        }
    }

    // Construction order matters. The layout must load before any component field is touched, and
    // shortcuts, tabs and plug-ins come after it. The connection list, the default connection
    // choice and the first engine connection are deferred to the event queue, so they run after
    // the constructor returns. The language-server upload is deferred too, so it clones the
    // document only once construction is over.
    public MainWindow() {
        if (Main.mainOptions.enabledAutocomplete) {
            try {
                SwingUtilities.invokeLater(() -> uploadToLanguageServer(getDocumentClone()));
            } catch (Exception ex) {
                SwingUtilities.invokeLater(() -> Main.errorDialog.handleThrowable(new RuntimeException("Couldnt open language server", ex)));
            }
        }
        addComponentListener(this.resizeListener);
        // Each new system sets loadedVersion from its document, or clears it for null. The
        // listener also replays the stored availability, so the verification tab follows the new
        // system's symbolic support.
        this.systemHolder.addListener(event -> {
            setServerAvailable(serverAvailable);
            TalvitecSystem system = (TalvitecSystem) event.getNewValue();
            if (system == null) {
                loadedVersion = null;
            } else {
                loadedVersion = system.getDocument().getVersion();
            }
        });
        setDropTarget(new FileOpenHandler(this, ".xml"));
        var iconImage = SvgMultiResolutionImage.fromResource(ThemeManager.getIconDirectory() + "talvitec.svg");
        this.setIconImage(iconImage);
        if (Taskbar.isTaskbarSupported()) {
            var taskbar = Taskbar.getTaskbar();
            if (taskbar.isSupported(Taskbar.Feature.ICON_IMAGE)) {
                taskbar.setIconImage(iconImage);
            }
        }
        setName("systemInspector");
        // Fills the component fields listed in the TypeAliases annotation, such as tabs, toolsMenu
        // and engineSelect, which the rest of the constructor uses right away.
        new SwixmlEngine(this).load("xml/SystemInspector.xml", this);
        
        var dispatcher = this.shortcutDispatcher;
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
        bindAction("si_mb_view_reload_acc_alt", reloadAction);
        bindAction("si_mb_tools_checkSyntax_acc_alt", checkSyntaxAction);
        bindAction("si_mb_view_zoom_zoomToFit_acc_alt", zoomToFitAction);
        bindAction("si_mb_view_zoom_zoomToFit_acc_alt2", zoomToFitAction);
        bindAction("si_mb_view_zoom_zoomIn_acc_alt", zoomInAction);
        bindAction("si_mb_view_zoom_zoomIn_acc_alt2", zoomInAction);
        bindAction("si_mb_view_zoom_zoomOut_acc_alt", zoomOutAction);
        bindAction("si_mb_view_zoom_zoomOut_acc_alt2", zoomOutAction);
        // Zoom-to receives the parameter "1" for the keys named for the 100% level.
        bindActionWithParam("si_mb_view_zoom_100_acc_alt", zoomToAction, "1");
        bindActionWithParam("si_mb_view_zoom_100_acc_alt2", zoomToAction, "1");
        bindAction("si_mb_edit_find_all_acc", editorTab.invariantAction);
        bindAction("si_mb_edit_replace_all_acc", editorTab.guardAction);
        bindAction("autocomplete_use_acc", this.autocomplete.useAction);
        bindAction("autocomplete_use_acc2", this.autocomplete.useAction);
        bindAction("autocomplete_up_acc", this.autocomplete.upAction);
        bindAction("autocomplete_down_acc", this.autocomplete.downAction);
        bindAction("autocomplete_close_acc", this.autocomplete.closeAction);

        // Tab order here is the order of these four panels; plug-in workspaces are inserted among
        // them by zoom level further down.
        for (ZoomablePanel panel : new ZoomablePanel[] {
            editorTab,
            verificationTab,
            ganttTab,
            queriesTab
        }) {
            tabs.addTab(panel.getTitle(), panel.getIcon(), panel, panel.getTooltip());
        }
        toolsMenu.add(new TabToggleMenuItem(this, simulatorTab));
    
        if (Main.EXTRA_FEATURES) {
            if (oslcMenu != null) {
                oslcMenu.setVisible(true);
                oslcMenu.setEnabled(true);
            }
        }
        // The options menu stays disabled until validateSettings runs or the server is reported
        // available.
        settingsChecker = new EngineSettingsMenu(this.optionsMenu.getPopupMenu());
        settingsChecker.parentComponent = this;
        optionsMenu.setEnabled(false);
        
        // Plug-ins are readable jar files in the plugins directory that name their class in the manifest
        File[] pluginFiles = new File(Main.getInstallDirectory(), "plugins").listFiles((File dir, String name) -> {
            File file = new File(dir, name);
            if (!file.canRead()) {
                return false;
            }
            return name.toLowerCase().endsWith(".jar");
        });
        
        // listFiles returns null when the plugins directory is missing or unreadable, which skips
        // plug-in loading entirely. Each jar is handled in its own try, so one broken plug-in only
        // prints a message.
        if (pluginFiles != null && pluginFiles.length != 0) {
            for (File file : pluginFiles) {
                try (JarFile jar = new JarFile(file, false, JarFile.OPEN_READ)) {
                    Manifest mnf = jar.getManifest();
                    if (mnf == null) {
                        System.err.println(file + ": no manifest");
                    } else {
                        Attributes mnfAttrs = mnf.getMainAttributes();
                        if (mnfAttrs == null || mnfAttrs.isEmpty()) {
                            System.err.println(file + ": no Talvitec-Plugin in manifest");
                        } else {
                            // A jar without this main attribute is reported and skipped.
                            String pluginClassName = mnfAttrs.getValue("Talvitec-Plugin");
                            if (pluginClassName == null) {
                                System.err.println(file + ": no Talvitec-Plugin in manifest");
                            } else {
                                URL[] urlList = new URL[1];
                                urlList[0] = file.toURI().toURL();
                                // Each plug-in gets its own class loader with the system loader as
                                // parent, so it sees application classes but not other plug-ins'
                                // classes.
                                var loader = new URLClassLoader(urlList, ClassLoader.getSystemClassLoader());
                                var cls = loader.loadClass(pluginClassName);
                                Object plugin = null;
                                // The constructor taking the registry is tried first; if it is
                                // absent or throws, the no-argument constructor is tried. A class
                                // that is not a Plugin is ignored without a message.
                                try {
                                    plugin = cls.getConstructor(Registry.class).newInstance(this.repository);
                                } catch (NoSuchMethodException | InvocationTargetException ex) {
                                }
                                if (plugin == null) {
                                    try {
                                        plugin = cls.getConstructor().newInstance();
                                    } catch (NoSuchMethodException | InvocationTargetException ex) {
                                        System.err.println(file + ": " + ex);
                                    }
                                }
                                if (plugin instanceof Plugin) {
                                    PluginWorkspace[] plugins = ((Plugin) plugin).getWorkspaces();
                                    for (PluginWorkspace workspace : plugins) {
                                        PluginViewWrapper view = new PluginViewWrapper(workspace);
                                        int zoom = view.getZoomLevel();
                                        int i = 0;
                                        // Finds the first tab whose zoom level is greater than the
                                        // view's. For example, with levels 0, 1, 2 and 3 and a
                                        // view at 2, the loop stops at index 3, so the view goes
                                        // after the existing level-2 tab.
                                        for (i = 0; i < tabs.getTabCount() && zoom >= ((ZoomablePanel) tabs.getComponentAt(i)).getZoomLevel(); i++);
                                        tabs.insertTab(workspace.getTitle(), workspace.getIcon(), view, workspace.getTitleToolTip(), i);
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException | InstantiationException | ClassNotFoundException | IllegalAccessException e) {
                    System.err.println(file + ": " + e);
                }
            }        
        }
        branchPointToolButton.setVisible(true);
        // Without LSC support, the LSC tool buttons and the insert-LSC-template item are removed
        // from their containers, not just hidden.
        if (!Main.LSC) {
            instanceLineToolButton.getParent().remove(instanceLineToolButton);
            messageToolButton.getParent().remove(messageToolButton);
            updateToolButton.getParent().remove(updateToolButton);
            conditionToolButton.getParent().remove(conditionToolButton);
            prechartToolButton.getParent().remove(prechartToolButton);
            insertLscTemplateMenuItem.getParent().remove(insertLscTemplateMenuItem);
        }
        
        final var view = Main.editorOptions;
        applyViewOptions(view);
        
        tabs.addChangeListener(tabChangeListener);
        // The editor, the first tab added, becomes current by hand and gets the zoom listener. The
        // zoom actions are then synced from its current state, since no property event has fired
        // yet.
        currentTab = (ZoomablePanel) editorTab;
        currentTab.addPropertyChangeListener(zoomPropertyListener);
        currentTab.redo();
        setZoomEnabled(currentTab.isCanZoom());
        setZoomToFitEnabled(currentTab.isCanZoomToFit());
        
        saveFileChooser = new FileChooser(this);
        saveFileChooser.addFilter("ta,xta,xml", "TALVITEC Files (*.xml,*.xta,*.ta)");
        saveFileChooser.setDirectory(Main.getCurrentDir());
        openFileChooser = new FileChooser(this);
        openFileChooser.addFilter("ta,xta,xml", "TALVITEC Files (*.xml,*.xta,*.ta)");
        addWindowListener(new WindowCloseListener(this));

        // Paths that no longer exist are dropped from the stored list before the recent menu is
        // built.
        Main.mainOptions.recentOpenedFiles.removeIf((path) -> !new File(path).exists());
        updateRecentMenu();

        engine.addConnectionListener(new EngineConnectionListener(this));
        
        new ExampleLoader(this).execute();

        // Deferred to the event queue so connections load after the window is constructed; the
        // stored default name falls back to "Bundled".
        EventQueue.invokeLater(() -> {
            setConnections(ConnectionLoader.loadConnections());
            var prefs = java.util.prefs.Preferences.userRoot().node("/com/talvitec/gui/defaultconnection");
            var connectionName = prefs.get("name", "Bundled");
            selectConnection(connectionName);
            connectEngine();
        });
        
        this.documentHolder.addListener(this.documentListener);
        
        preferencesDialog = new PreferencesDialog(this, resourceBundle);
        
        if (Main.isPreviewBuild()) {
            previewBuildInfo.setVisible(true);
            previewBuildInfo.addMouseListener(new DocumentationMouseListener());
        }
        // The assistant gets an editor context for this window, plus the model configurations
        // loaded from the given path.
        assistantPanel = new ChatPanel(new EditorContext(this), LlmConfigStore.loadConfigs("/com/talvitec/gui/aimodels"), LlmConfigStore.getDefaultModelName());
        assistantPanel.setName("assistantPanel");
        var component = getContentPane();
        // The existing content pane becomes the left side of a horizontal split with the assistant
        // on the right, and the split replaces it as the content pane.
        javax.swing.JSplitPane splitPane = new javax.swing.JSplitPane(javax.swing.JSplitPane.HORIZONTAL_SPLIT, component, assistantPanel);
        splitPane.setName("mainSplitPane");
        // A proportional location needs the split's size, which it has once the window is shown.
        javax.swing.SwingUtilities.invokeLater(() -> splitPane.setDividerLocation(0.6));
        // When the window resizes, extra width is divided 70/30 between the model side and the
        // assistant.
        splitPane.setResizeWeight(0.7);
        splitPane.setOneTouchExpandable(true);
        setContentPane(splitPane);
        revalidate();
    }
    
    ChatPanel assistantPanel;
    
    // Remembers the current connection's name, defaulting to "Bundled", hands the new list to the
    // engine and rebuilds the connection menu from the engine's connection names. Old radio items
    // leave the button group before the menu is cleared, so the group keeps no stale buttons. The
    // separator and the connection-settings item are appended last each time.
    public final void setConnections(List<Connection> lst) {
        if (engine == null) {
            System.err.println("setupConnections: engine is null");
        }
        String currentConnectionName = "Bundled";
        if (engine != null) {
             var connection = engine.getConnection();
             if (connection != null) {
                 currentConnectionName = connection.getName();
             }
        }
        engine.resetConnections(lst);
        if (engineSelect == null) {
            System.err.println("setupConnections: serverConnectionsList is null");
        }
        for (java.awt.Component menuItem : engineSelect.getMenuComponents()) {
            if (menuItem instanceof AbstractButton) {
                engineGroup.remove((AbstractButton) menuItem);
            }
        }
        this.engineSelect.removeAll();
        boolean foundEngine = false;
        for (String key : engine.getConnections().keySet()) {
            javax.swing.JRadioButtonMenuItem menuItem = new javax.swing.JRadioButtonMenuItem(key);
            menuItem.setAction(engineSelectAction);
            menuItem.setActionCommand(key);
            menuItem.setText(key);
            foundEngine |= key.equals(currentConnectionName);
            menuItem.setSelected(foundEngine);
            engineSelect.add(menuItem);
            engineGroup.add(menuItem);
        }
        
        // If the previous connection is not among the new ones, the first item is selected
        // instead.
        if (!foundEngine && engineSelect.getItemCount() > 0) {
            engineSelect.getItem(0).setSelected(true);
        }
        
        engineSelect.addSeparator();
        engineSelect.add(engineConfigItem);
    }
    
    // Only failure is handled here: it marks the server unavailable on the Swing thread.
    private void connectEngine() {
        engine.connect().exceptionally(ex -> {
            EventQueue.invokeLater(() -> setServerAvailable(false));
            return null;
        });
    }
    
    // Drives the queries tab, options menu, syntax-check item and status message from val. The
    // verification tab is enabled only if the server is available and the current system supports
    // the symbolic method, which counts as true while no system exists. If that tab is selected
    // when the method becomes unsupported, the editor tab is selected instead.
    public final void setServerAvailable(boolean val) {
        serverAvailable = val;
        queriesTab.queriesCheckable = val;
        queriesTab.checkQueryAction.setEnabled(val);
        if (!val) {
            queriesTab.applyOptions((EngineOptions) null);
        }
        optionsMenu.setEnabled(val);
        toolsMenu_CheckSyntax.setEnabled(val);
        if (val) {
            editorTab.setStatusMessage("");
        } else {
            editorTab.setStatusMessage(resourceBundle.getString("si_server_unavailable"));
        }
        boolean symbolic = systemHolder.get() == null || systemHolder.get().getSupportedMethods().symbolic;
        tabs.setEnabledAt(tabs.indexOfComponent(verificationTab), serverAvailable && symbolic);
        ZoomablePanel previousTab = (ZoomablePanel) tabs.getSelectedComponent();
        if (!symbolic && tabs.getSelectedComponent() == verificationTab) {
            tabs.setSelectedComponent(editorTab);
        }
        // Tabs other than the editor, queries and verification tabs, such as the Gantt tab and
        // plug-in views, stay enabled while the server is unavailable only if the panel reports
        // being modified.
        for (int i = 0; i < tabs.getComponentCount(); i++) {
            ZoomablePanel panel = (ZoomablePanel) tabs.getComponentAt(i);
            if (panel == editorTab || panel == queriesTab || panel == verificationTab) {
                continue;
            }
            tabs.setEnabledAt(i, val || panel.isModified());
        }
    }

    // Copies the stored grid, snap and label-visibility flags into the view menu check boxes; only
    // their selection state is set here.
    public final void applyViewOptions(ViewOptions options) {
        this.showGridItem.setSelected(options.showGrid);
        this.snapToGridItem.setSelected(options.snapToGrid);
        this.showGuardItem.setSelected(options.showGuardLabels);
        this.showSelectionItem.setSelected(options.showSelectionLabels);
        this.showSyncItem.setSelected(options.showSyncLabels);
        this.showUpdateItem.setSelected(options.showUpdateLabels);
        this.showInvariantItem.setSelected(options.showInvariantLabels);
        this.showExponentialRateItem.setSelected(options.showExponentialRateLabels);
        this.showProbabilityItem.setSelected(options.showProbabilityLabels);
        this.showCommentsItem.setSelected(options.showCommentsLabels);
    }
    
    // A null file clears both "#file" and "#name"; otherwise the name, the save chooser's
    // selection and the current directory follow the file.
    private void setDocumentFile(File f) {
        getDocument().setProperty("#file", f);
        if (f != null) {
            getDocument().setProperty("#name", f.getName());
            saveFileChooser.setSelectedFile(f);
            Main.setCurrentDir(f.getAbsoluteFile().getParentFile());
        } else {
            getDocument().setProperty("#name", null);
        }
    }
    
    private void setDocumentName(String name) {
        getDocument().setProperty("#name", name);
    }
    
    // The long version fills argument {0} and the licensee line fills {1} of the bundle's about
    // message. The icon is 64 pixels scaled by fontScale; for example, 1.5 gives 96.
    private void showAboutMessage(String licensee) {
        String format;
        if (licensee == null || licensee.isBlank()) {
            format = "<br><b>(no license information)</b><br>";
        } else {
            format = "<br><b>Licensed to " + licensee + "</b><br>";
        }
        String longVersion = Main.getLongVersion();
        String text = java.text.MessageFormat.format(resourceBundle.getString("si_aboutMessage"), longVersion, format);
        Object message = Main.createHTMLMessage(this, text);
        int messageType = JOptionPane.INFORMATION_MESSAGE;
        String title = resourceBundle.getString("si_aboutMessage_title");
        int size = Math.round((float) 64 * Main.mainOptions.fontScale);
        Icon longLicensed = SvgMultiResolutionImage.createSizedIcon("talvitec.svg", size, size);
        JOptionPane.showMessageDialog(this, message, title, messageType, longLicensed);
    }
    
    // A failed licensee lookup still shows the dialog, with the no-license line.
    public final void showAboutDialog() {
        engine.getLicensee()
            .swingAccept(this::showAboutMessage)
            .swingExceptionally((e) -> showAboutMessage(null));
    }
    
    // For jar: URIs, only the path after the last "!/" is kept, with its leading slash; for
    // example, "jar:file:/app.jar!/com/x/default.xml" gives the file "/com/x/default.xml". A
    // failed conversion shows an error and falls back to the URI's path, as for other schemes.
    private static File uriToFile(URI uri) {
        if ("jar".equalsIgnoreCase(uri.getScheme())) {
            try {
                String ssp = uri.getSchemeSpecificPart();
                int sep = ssp.lastIndexOf("!/");
                if (sep != -1) {
                    ssp = ssp.substring(sep + 1);
                }
                var fileURI = new URI("file", ssp, null);
                return new File(fileURI);
            } catch (Exception e) {
                Main.errorDialog.showWithTrace(uri.toString(), e);
            }
        }

        return new File(uri.getPath());
    }
    
    // Returns false only when the validator reports a non-blank error, after showing it. A failure
    // to parse the DTD or read the input is shown with its trace, and the method still returns
    // true.
    private boolean validateDtd(String xml) {
        try {
            if (dtdValidator == null) {
                dtdValidator = new XMLValidator();
            }
            InputSource source = new InputSource(new java.io.StringReader(xml));
            final String dtdError = dtdValidator.validate(source);
            if (dtdError != null && !dtdError.isBlank()) {
                Main.errorDialog.showDialog("Failed to validate the XML document against DTD", dtdError);
                return false;
            }
        } catch (final DTDException | IOException e) {
            e.printStackTrace(System.err);
            Main.errorDialog.showWithTrace("Failed to parse internal XML DTD", e);
        }
        return true;
    }
    
    /**
     * Paste from clipboard to the models
     */
    final void pasteFromClipboard() {
        // Text from the system clipboard is preferred; the selection clipboard is tried only when
        // that yields none, and with neither the paste does nothing.
        final var clipboard = ClipboardUtil.getClipboard();
        String xml = ClipboardUtil.readText(clipboard);
        if (xml == null) {
            final var selection = ClipboardUtil.getSelectionClipboard();
            xml = ClipboardUtil.readText(selection);
        }
        if (xml == null) {
            return;
        }

        try {
            xml = xml.trim();
            // Surrounding whitespace is trimmed before the header check; content without the
            // expected declaration and DOCTYPE is shown in the dialog's details, and nothing is
            // loaded.
            if (!isTalvitecXml(xml)) {
                Main.errorDialog.showDialog("Clipboard does not contain TALVITEC XML document. The content is in details.", xml);
                return;
            }
            if (!validateDtd(xml)) {
                return;
            }
            // Uses the same reset sequence as loading a file, except that the XML comes from the
            // clipboard text as UTF-8 bytes and the document then compiles through refreshSystem.
            // The document's file and name are not set here.
            engine.forceDisconnect();
            setSystem(null);
            problemsHolder.get().clear();
            var document = createXmlLoader().loadXML(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), problemsHolder.get());
            documentHolder.put(document);
            problemsHolder.fireChange(ChangeType.UPDATED);
            document.setProperty("#settingsChanged", null);
            refreshSystem();
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
            Main.errorDialog.handleThrowable(ex);
        }

    }
    
    /**
     * Load the given document into the TALVITEC document repository and compile it with the engine.
     * Returns a success or error message string.
     */
    public final String loadModel(Document document) {
        // We use an array to bridge the state back to the background thread safely
        final Document[] tempDoc = {null};
        final String[] errorMessage = {null};
        
        // Helper runnable to run on the Swing EDT (GUI thread) safely
        Runnable stateUpdate = () -> {
            try {
                engine.forceDisconnect();
                setSystem(null);
                problemsHolder.get().clear();

                // Set the document state in the model
                tempDoc[0] = document;
                documentHolder.put(document);
                problemsHolder.fireChange(ChangeType.UPDATED);
                document.setProperty("#settingsChanged", null);

                // Reconnect engine asynchronously
                connectEngine();
                
            } catch (Exception ex) {
                ex.printStackTrace(System.err);
                errorMessage[0] = "XML Parsing Error: " + ex.getMessage();
            }
        };

        try {
            // Run the state update on the Swing event dispatch thread and wait for it to finish
            if (SwingUtilities.isEventDispatchThread()) {
                // On the event thread the update runs directly, because invokeAndWait called from
                // that thread throws an Error.
                stateUpdate.run();
            } else {
                SwingUtilities.invokeAndWait(stateUpdate);
            }
        } catch (Exception e) {
            return "Thread Execution Error: " + e.getMessage();
        }

        // Return early if a parsing or state tracking error occurred
        if (errorMessage[0] != null) return errorMessage[0];
        if (tempDoc[0] == null) return "Error: Document is null after XML parsing.";

        // Compiles the system with the engine and collects its syntax and semantic problems.
        java.util.ArrayList<Problem> problems = new java.util.ArrayList<>();
        try {
            // Explicitly trigger the TalvitecSystem compilation
            com.talvitec.engine.SwingFuture<com.talvitec.model.system.TalvitecSystem> systemFuture = engine.getSystem(tempDoc[0], problems);
            
            // Wait synchronously for the engine to finish compiling
            if (systemFuture != null) {
                // Blocks the calling thread until compilation finishes; the problems list is read
                // only after that.
                systemFuture.get();
            }

            // Any problem, including a warning, turns the result into an error listing, with one
            // "- " line per problem.
            if (!problems.isEmpty()) {
                StringBuilder sb = new StringBuilder("Model contains syntax/semantic errors:\n");
                for (Problem p : problems) {
                    sb.append("- ").append(p.toString()).append("\n");
                }
                return sb.toString();
            }
        } catch (Exception e) {
            return "Engine Compilation Exception: " + e.getMessage();
        }

        // With no problems, the system views are refreshed.
        SwingUtilities.invokeLater(this::refreshSystem);

        System.out.println("[UPPAAI]: Model successfully loaded with 0 problems.");
        // Callers can recognize success by the "SUCCESS:" prefix; every failure string starts
        // differently.
        return "SUCCESS: Model successfully loaded into TALVITEC canvas.";
    }

    /**
     * Capture the current document as an XML string, surrounded by the
     * configured model prefix and suffix.
     */
    public final String getModelXml() {
        // Prefix and suffix each go on their own line and are skipped when null or empty. The
        // print stream flushes on println, so its text reaches the buffer before saveXML writes
        // the document directly to it.
        try {
            var baos = new java.io.ByteArrayOutputStream();
            var ps = new java.io.PrintStream(baos, true, StandardCharsets.UTF_8);
            
            if (Main.mainOptions.modelPrefix != null && !Main.mainOptions.modelPrefix.isEmpty()) {
                ps.println(Main.mainOptions.modelPrefix);
            }
            
            getDocument().saveXML(baos);
            
            if (Main.mainOptions.modelSuffix != null && !Main.mainOptions.modelSuffix.isEmpty()) {
                ps.println(Main.mainOptions.modelSuffix);
            }
            return baos.toString(StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
            Main.errorDialog.handleThrowable(ex);
            throw new RuntimeException("Failed to read model");
        }
    }
    
    // Returns true once the file is written, and false if the user cancels or saving throws. A
    // dialog is shown when forced, when "#file" is not set locally on the document, or when the
    // preselected file is missing, not a regular file or not writable.
    final boolean saveSystem(boolean forceSaveAs) {
        try {
            File file = (File) documentHolder.get().getPropertyValue("#file");
            if (file != null) {
                saveFileChooser.setDirectory(file.getParentFile());
                saveFileChooser.setSelectedFile(file);
            } else {
                saveFileChooser.setDirectory(Main.getCurrentDir());
            }

            if (forceSaveAs || !getDocument().isPropertyLocal("#file")
                    || !(saveFileChooser.selectedFile != null && saveFileChooser.selectedFile.isFile())
                    || !(saveFileChooser.selectedFile != null && saveFileChooser.selectedFile.canWrite())) {
                // The suggested file combines the current directory with the document name.
                File initialFile = new File(Main.getCurrentDir(), (String) getDocument().getPropertyValue("#name"));
                saveFileChooser.setDirectory(initialFile.getParentFile());
                saveFileChooser.setSelectedFile(initialFile);
                if (!saveFileChooser.showSaveDialog(resourceBundle.getString("si_saveSystemAs"), "xml")) {
                    return false;
                }
                setDocumentFile(saveFileChooser.selectedFile);
                Main.setCurrentDir(saveFileChooser.selectedFile.getParentFile());
            }

            // Save a clone of the current document to the selected file
            Document tempDocument = getDocumentClone();
            File selectedFile = saveFileChooser.selectedFile;
            final String failMessage = resourceBundle.getString("si_saveErrorMessage");
            
            // The extension check ignores case; for example, "model.XTA" counts.
            final boolean preserve = selectedFile.getName().toUpperCase().endsWith(".xta".toUpperCase());
            
            boolean works = true;
            // For these files the clone is compiled first and the method waits for the result. A
            // failed compile still saves and only shows a warning afterwards.
            if (preserve) {
                SwingFuture<Boolean> compileFuture = new SwingFuture<>();
                ArrayList<Problem> problems = new ArrayList<>();
                engine.getSystem(tempDocument, problems)
                    .thenAccept((system) -> {
                        if (Main.mainOptions.checkOverlaps) {
                            checkOverlaps(tempDocument, problems);
                        }
                        // The problem list is published through the Swing thread because this
                        // callback is not scheduled on it.
                        SwingUtilities.invokeLater(() -> problemsHolder.put(problems));
                        boolean success = (system != null);
                        compileFuture.complete(success);
                    })
                    .exceptionally(ex -> {
                        compileFuture.complete(false);
                        return null;
                    });
                
                works = compileFuture.join();
            }
            final boolean compiled = works;
            
            // The clone is written rather than the live document, so the saved content is the same
            // snapshot that was compiled.
            tempDocument.save(selectedFile);
            getDocument().setProperty("#settingsChanged", null);

            if (preserve) {
                queriesTab.exportQueries();
            }

            setDocumentFile(selectedFile);
            // The baselines come from the saved clone, so confirmUnsavedChanges treats the
            // document as unchanged afterwards.
            savedVersion = tempDocument.getVersion();
            queryListVersion = tempDocument.getQueryList().getVersion();

            EventQueue.invokeLater(() -> {
                if (!compiled) {
                    Main.warningDialog.showMessage(failMessage);
                }
            });

            addRecentFile(selectedFile);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Main.errorDialog.handleThrowable(ex);
        }
        return false;
    }

    /**
     * Ask the user to save the system if changed.
     *
     * @return true if neither changed or the user choose to save and did, false
     *         if the user canceled.
     */
    public final boolean confirmUnsavedChanges() {
        Document doc = getDocument();
        // Changes are detected by document version, query-list version or the "#settingsChanged"
        // flag; with no document there is nothing to save.
        if (doc != null && (!doc.getVersion().equals(savedVersion) || queryListVersion != doc.getQueryList().getVersion() || doc.hasFlag("#settingsChanged"))) {
            Object[] options = {
                resourceBundle.getString("si_saveOptions_save"),
                resourceBundle.getString("si_saveOptions_dontSave"),
                resourceBundle.getString("si_saveOptions_cancel")};
            int selection = JOptionPane.showOptionDialog(this, resourceBundle.getString("si_unsavedMessage"), resourceBundle.getString("si_saveSystem"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, null);
            // Choosing save returns whatever saveSystem returns, so cancelling the save dialog
            // also cancels the caller's action. Closing the prompt counts as cancel, and any other
            // answer proceeds without saving.
            switch (selection) {
                case JOptionPane.YES_OPTION:
                    return saveSystem(false);
                case JOptionPane.CANCEL_OPTION:
                case JOptionPane.CLOSED_OPTION:
                    return false;
                case JOptionPane.NO_OPTION:
                default:
                    return true;
            }
        }
        return true;
    }
    

    // Shutdown proceeds only after confirmUnsavedChanges. Options are saved, the language server
    // and the assistant's timer and server are stopped, and the engine is disconnected before the
    // JVM exits with status 0.
    public final void exitApplication() {
        if (confirmUnsavedChanges()) {
            TraceChart.initialize();
            Main.saveOptions();
            for (int i = 0; i < tabs.getComponentCount(); i++) {
                ZoomablePanel p = (ZoomablePanel) tabs.getComponentAt(i);
            }
            LanguageServer.initializedInstance().ifPresent(LanguageServer::kill);
            if (assistantPanel != null) {
                assistantPanel.refreshTimer.stop();
                if (assistantPanel.mcpServer != null) {
                    assistantPanel.mcpServer.stop();
                    assistantPanel.mcpServer = null;
                }
            }
            engine.forceDisconnect();
            System.exit(0);
        }
    }
    
    // The key and the request text are read-only, and clicking the request copies it. The pasted
    // lease is installed with line breaks turned into spaces. An install failure shows the error
    // and reopens this dialog with the same key and request, so the dialog repeats until success
    // or cancel.
    private void showLeaseDialog(final String user, final String request) {
        JPanel panel = new JPanel();
        JTextField textField = new JTextField();
        textField.setText(user);
        textField.setEditable(false);
        JTextArea textArea = new JTextArea(15, 80);
        textArea.setEditable(false);
        textArea.setText(request);
        Font labelFont = textArea.getFont();
        Font text = new Font("Monospaced", labelFont.getStyle(), labelFont.getSize());
        textArea.setFont(text);
        textArea.setToolTipText("Click to copy the request into clipboard");
        textArea.addMouseListener(new TextCopyOnClickListener(textArea));
        JScrollPane pane = new JScrollPane(textArea);
        
        AntialiasedEditorPane htmlView = new AntialiasedEditorPane();
        htmlView.putClientProperty(javax.swing.JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        htmlView.setFont(javax.swing.UIManager.getFont("Label.font"));
        htmlView.setContentType("text/html");
        String msg = "Submit the above to <a href=\"https://licensing.example/lease/\">https://licensing.example/lease/</a> and paste the obtained lease below:";
        htmlView.setText(msg);
        htmlView.setBackground(getBackground());
        ((javax.swing.text.html.HTMLDocument)htmlView.getDocument()).getStyleSheet().addRule("body{font-family:verdana,helvetica,arial,sans-serif;}");
        htmlView.addHyperlinkListener(new HyperlinkHandler(htmlView));
        htmlView.setEditable(false);

        JTextArea leaseText = new JTextArea(15, 80);
        leaseText.setFont(text);
        JScrollPane leaseTextPane = new JScrollPane(leaseText);
        
        JLabel label = new JLabel("Automatic lease fetching failed. Please get the lease using the information below:");
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setForeground(Color.RED);
        panel.add(label);
        panel.add(new JLabel("License key:"));
        panel.add(textField);
        panel.add(pane);
        panel.add(htmlView);
        panel.add(leaseTextPane);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        int result = JOptionPane.showConfirmDialog(this, panel, "License installation", JOptionPane.OK_CANCEL_OPTION);
        if (result == JOptionPane.OK_OPTION) {
            String lease = collapseWhitespace(leaseText.getText());
            engine.leaseInstall(lease).swingAccept(v -> {
                JOptionPane.showMessageDialog(this, "The lease has been successfully installed.\nThank You!", "License installation", JOptionPane.INFORMATION_MESSAGE);
                updateSystemIfNeeded();
            }).swingExceptionally(ex -> {
                Main.errorDialog.showDialog("License installation", ex.getMessage());
                showLeaseDialog(user, request);
            });
        }
    }
    
    // Only CR and LF are replaced before the ends are trimmed; for example, "AB\r\nCD\n" becomes
    // "AB  CD", keeping both inner spaces.
    private static String collapseWhitespace(String s) {
        return s.replace('\n', ' ').replace('\r', ' ').trim();
    }
    
    // Reused for every prompt, so earlier entries are still present when the dialog reopens after
    // a validation error.
    private final LicensePanel leaseInputPanel = new LicensePanel();
    // Prevents a second request dialog from being queued while one is pending or open.
    private boolean licenseDialogOpen = false;

    // Only the first call while no dialog is pending schedules one; the flag is cleared when that
    // dialog closes.
    public final void scheduleLicenseRequest() {
        if (!licenseDialogOpen) {
            licenseDialogOpen = true;
            SwingUtilities.invokeLater(this::showLeaseRequestDialog);
        }
    }
    
    // A blank key or blank duration shows an error, moves focus to that field and asks again only
    // if the engine still reports no licensee. Otherwise the engine builds a lease request. An
    // empty request means the license is already active; a non-empty one goes to the manual lease
    // dialog.
    private void showLeaseRequestDialog() {
        int result = JOptionPane.showConfirmDialog(this, leaseInputPanel, LicensePanel.getTitle(), JOptionPane.OK_CANCEL_OPTION);
        this.licenseDialogOpen = false;
        if (result == JOptionPane.OK_OPTION) {
            String user = collapseWhitespace(leaseInputPanel.keyField.getText());
            String days = collapseWhitespace(leaseInputPanel.durationField.getText());
            if (user.isBlank()) {
                Main.errorDialog.showMessage("License key cannot be blank");
                leaseInputPanel.focusTarget = leaseInputPanel.keyField;
                leaseInputPanel.keyField.requestFocusInWindow();
                requestLicenseIfMissing();
            } else if (days.isBlank()) {
                Main.errorDialog.showMessage("License-device binding period must be a positive integer");
                leaseInputPanel.focusTarget = leaseInputPanel.durationField;
                leaseInputPanel.durationField.requestFocusInWindow();
                requestLicenseIfMissing();
            } else {
                engine.getLeaseRequest(user, days)
                .swingExceptionally((ex) -> {
                    String message = ex.getMessage();
                    JOptionPane.showMessageDialog(this, message, LicensePanel.getTitle(), JOptionPane.ERROR_MESSAGE);
                    requestLicenseIfMissing();
                })
                .swingAccept((String request) -> {
                    if (request == null || request.isEmpty()) {
                        JOptionPane.showMessageDialog(this, LicensePanel.getSuccessMessage(), LicensePanel.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                        updateSystemIfNeeded();
                    } else {
                        showLeaseDialog(user, request);
                    }
                })
                .swingExceptionally(ex -> {
                    Main.errorDialog.handleThrowable(ex);
                    requestLicenseIfMissing();
                });
            }
        }
    }
    
    // Asks the engine for the licensee and schedules the request dialog when there is none;
    // scheduleLicenseRequest moves the dialog onto the Swing thread.
    private void requestLicenseIfMissing() {
        this.engine.getLicensee().thenAccept(license -> {
            if (license == null || license.isBlank()) {
                scheduleLicenseRequest();
            }
        });
    }
}
