package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.ViewOptions;
import com.talvitec.language.LanguageServer;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.ClearProperty;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.CommonConstants;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.RemoveTemplateCommand;
import com.talvitec.model.core2.Template;
import com.talvitec.model.io2.Problem;
import com.talvitec.plugin.Repository;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableColumnModel;

/**
 * Shows and manipulates the properties of a template (such as name and
 * parameter).
 */
@TypeAliases(names = {"navTree", "treePane", "mainSplit", "mainPanel",
    "namePanel", "processField", "parameterField", "typeLabel", "typeField",
    "modeLabel", "modeField", "problemTable", "statusbarTalvitecVersion",
    "statusbarMessage", "statusbarLineNumber", "globalFindDialog",
    "localFindDialog", "findSplit"})
public final class ProcessTemplateEditor extends ZoomablePanel {

  static ResourceBundle bundle = ResourceBundle.getBundle("locale.Editor");

  static final Color highlightColor;
  static final Color textForeground;
  static final Color textSelectionForeground;

  static {
    // The theme is read once when the class loads. Later theme switches do not change these
    // colours.
    boolean dark = ThemeManager.isDarkMode();
    highlightColor = dark ? Color.GREEN.darker() : Color.GREEN.darker().darker();
    textForeground = UIManager.getColor("TextArea.foreground");
    textSelectionForeground = UIManager.getColor("TextArea.selectionForeground");
  }

  ViewOptions viewOptions = Main.editorOptions;

  /**
   * Documents encapsulate a single model.
   *
   * This holder maintains the current selected document as well as listeners
   * for documents
   */
  private final ObservableRepository<Document> documentHolder;

  /**
   * List of problems in the current document.
   */
  private final ObservableRepository<ArrayList<Problem>> problemsHolder;

  /**
   * Current selected element.
   */
  public final ObservableValue<Element> selectionHolder = new ObservableValue<>();

  private final PluginRegistry documentSource;
  final MainWindow actionHandler;

  // Diagram and structure editors
  final TemplateEditor diagramView;
  final LscEditorHandler structureView;

  // Static, so it is shared by every editor instance.
  public static boolean useDiagramView = true;// Otherwise structure view

  JSplitPane findSplit;

  /*
   * Whether the global find dialog is attached to the find split.
   */
  boolean findDialogDocked = false;
  FindDialog globalFindDialog;
  FindDialog localFindDialog;
  private TextFindListener localFindController;

  FindDialog2 findWindow;

  /**
   * The text editor panel which is used in textEditorActive mode
   */
  public final EditorPanel textEditorPane;

  /**
   * When true, the current element is the property presented in
   * "textEditorPane". When false, it will be diagramView or structureView
   */
  public boolean textEditorActive = false;

  private final ElementTableModel problemsTableModel = new ElementTableModel();
  private PropertyTextArea processField;
  private PropertyTextArea parameterField;
  private JLabel modeLabel;
  private JLabel typeLabel;
  private PropertyComboBox modeField;
  private PropertyComboBox typeField;
  private JPanel mainPanel;
  private JPanel namePanel;
  private JSplitPane mainSplit;
  private JTable problemTable;
  private JLabel statusbarLineNumber;
  private JLabel statusbarMessage;
  private JLabel statusbarTalvitecVersion;
  private JScrollPane treePane;
  public final SystemInspectorTree navigationTreeView;
  private DetachableSplitPanel navTree;

  private static final ClearProperty clearErrorsProperty = new ClearProperty("#errors");

  // <editor-fold defaultstate="collapsed" desc="Actions">
  public SelectToolAction zoomInAction = new SelectToolAction(this);
  public GridToggleAction zoomOutAction = new GridToggleAction(this);
  public SnapToGridAction fitToWindowAction = new SnapToGridAction(this);
  public GridZoomInAction undoAction = new GridZoomInAction(this);
  public GridZoomOutAction redoAction = new GridZoomOutAction(this);
  public AlignToGridAction deleteAction = new AlignToGridAction(this);
  public RefreshAction copyAction = new RefreshAction(this);
  public SelectTransitionToolAction pasteAction = new SelectTransitionToolAction(this);
  public SelectLocationToolAction selectAllAction = new SelectLocationToolAction(this);
  public BranchingPointToolAction newTemplateAction = new BranchingPointToolAction(this);
  public NailToolAction removeTemplateAction = new NailToolAction(this);
  public InstanceToolAction renameAction = new InstanceToolAction(this);
  public PrechartToolAction moveUpAction = new PrechartToolAction(this);
  public MessageToolAction moveDownAction = new MessageToolAction(this);
  public ConditionToolAction findAction = new ConditionToolAction(this);
  public UpdateToolAction replaceAction = new UpdateToolAction(this);

  FilteredTreeModel findResultsModel;
  private final FindSplitState globalFindListener = new FindSplitState(this);
  private final ElementTreeSelectionListener globalFindNavigator = new ElementTreeSelectionListener(this);
  private final FindRefreshListener propertyChangeListener = new FindRefreshListener(this);
  // Property paths inside a Template's prototype. A selected Template registers the change
  // listener on each of them, so edits to any location or edge field reach it.
  private final static String[] templatePropertyPaths = {
    "#location/name",
    "#location/invariant",
    "#location/exponentialrate",
    "#location/comments",
    "#location/testcodeEnter",
    "#location/testcodeLeave",
    "#edge/select",
    "#edge/guard",
    "#edge/synchronisation",
    "#edge/assignment",
    "#edge/probability",
    "#edge/comments",
    "#edge/testcode"
  };

  public FindGlobalAction declarationAction = new FindGlobalAction(this);
  public HideLocalFindAction systemAction = new HideLocalFindAction(this);
  public FindPositionAction invariantAction = new FindPositionAction(this);
  public HideFindAction guardAction = new HideFindAction(this);
  // </editor-fold>

  /**
   * Action for handling ESCAPE key pressed. It is also forwarded to the
   * diagram editor.
   */
  private FindNextAction escapeAction = new FindNextAction(this);

  // Null when nothing is selected.
  @Override
  public final CommandManager getCommandManager2() {
    Element currentNode = selectionHolder.value;
    return currentNode == null ? null : currentNode.getCommandManager();
  }

  public final EditorPanel2 getActiveEditor() {
    return useDiagramView ? diagramView : structureView;
  }

  /**
   * Creates new form PTEditor
   *
   * @param source document source.
   * @param handler action handler
   */
  public ProcessTemplateEditor(PluginRegistry source, MainWindow handler) {

    // Inject the document holders.
    documentSource = source;
    actionHandler = handler;

    EditorWheelZoomInAction zoomInAction3 = new EditorWheelZoomInAction(this);
    EditorWheelZoomOutAction zoomOutAction3 = new EditorWheelZoomOutAction(this);
    diagramView = new TemplateEditor(zoomInAction3, zoomOutAction3);
    structureView = new LscEditorHandler();

    // Storage for the current document model.
    documentHolder = source.getDocumentRepository();
    // Update all the views when the document changes.
    documentHolder.addListener((e1) -> {
      // Updates of the current document are ignored.
      if (Repository.ChangeType.UPDATED.name().equals(e1.getPropertyName())) {
        return;
      }
      Document prevDocument = (Document)e1.getOldValue();
      diagramView.setDocument(getDocument());
      structureView.setDocument(getDocument());

      // Deferred to the event thread. It selects the document's first element, and a divider
      // location of 1.0 pushes the problems table fully out of view.
      Runnable run = () -> {
        selectionHolder.setValue(getDocument().getFirst());
        mainSplit.setDividerLocation(1.0);
      };
      EventQueue.invokeLater(run);
    });

    problemsHolder = source.getProblemsRepository();
    problemsHolder.addListener((e2) -> {
      EventQueue.invokeLater(() -> {
        int errorCount = 0;
        Object problemList;
        // This only logs to the console; processing goes on with the casts below.
        if ((problemList = e2.getNewValue()) != null && !(problemList instanceof ArrayList)) {
          System.out.println("PTEditorTrimmer: expected an ArrayList<Problem> but got " + problemList.getClass());
        }
        errorCount = ((ArrayList) problemList).size();
        Document document = getDocument();
        // Runs before the new lists are set below, so the lists from this problem set are not
        // cleared by it.
        document.acceptSafe(clearErrorsProperty);
        // For all properties, store a list of every error to occur inside them.
        Map<Element, List<LocatedException>> prop2err = new HashMap<>();
        for (Problem problem : (ArrayList<Problem>) problemList) {
          Element xpElem = document.resolveXPath(problem.getXPath());

          if (xpElem != null) {
            LocatedException m;
            // Problems on a Property get start and end offsets into its text. Problems on any
            // other element get an empty 0..0 span.
            if (xpElem instanceof Property)
            {
              String fn = (String) ((Property) xpElem).getValue();
              m = new LocatedException(offsetOfLine(fn, problem.getFirstLine(), problem.getFirstColumn()), offsetOfLine(fn, problem.getLastLine(), problem.getLastColumn()), problem.getMessage());
            } else {
              m = new LocatedException(0, 0, problem.getMessage());
            }

            // Several problems on the same element are collected into one list, in problem order.
            List<LocatedException> list = prop2err.get(xpElem);
            if (list == null) {
              list = new ArrayList<LocatedException>();
              prop2err.put(xpElem, list);
            }
            list.add(m);
          }
        }
        // Attach the errors to their elements.
        prop2err.entrySet().forEach((e3) -> {
          Element ep2 = e3.getKey();
          List<LocatedException> list = e3.getValue();
          ep2.setProperty("#errors", list);
        });

        // Refill the problems table.
        problemsTableModel.rows = new ElementRow[((ArrayList) problemList).size()];
        int row = 0;
        for (Problem problem : (ArrayList<Problem>) problemList) {
          Element element = document.resolveXPath(problem.getXPath());
          if (element != null) {
            problemsTableModel.rows[row++] = new ElementRow(element, problem.getMessage(), problem.getType().equals("warning"));
            continue;
          }
          // An unresolved problem keeps its raw XPath in place of an element.
          problemsTableModel.rows[row++] = new ElementRow(problem.getXPath(), problem.getMessage(), problem.getType().equals("warning"));
        }
        problemsTableModel.fireTableDataChanged();
        if (errorCount > 0) {
          // Space left for the table below the divider: split height minus divider size, a 3-pixel
          // margin and the header height. Example: 600 - 5 - 3 - 20 = 572.
          int tableHeight = mainSplit.getHeight() - mainSplit.getDividerSize() - 3 - (int) problemTable.getTableHeader().getPreferredSize().getHeight();
          // Shows at most 7 rows. With row height 16, 3 errors put the divider at 572 - 48 = 524,
          // and 10 errors at 572 - 112 = 460.
          mainSplit.setDividerLocation(tableHeight - Math.min(errorCount, 7) * problemTable.getRowHeight());
        }
      });
    });

    // When the selection changes, we must set the visibility and
    // bindings of UI components, accordingly.
    selectionHolder.addChangeListener((e1) -> {
      ProcessTemplateEditor editorView = this;
      Element prevElement = (Element) e1.getOldValue();
      final Element currElement = (Element) e1.getNewValue();
      // Remove the old listeners.
      if (prevElement != null) {
        prevElement.removeListener(this.propertyChangeListener);
        if (prevElement instanceof Template) {
          Element prevProto = prevElement.getPrototype();
          for (String path : ProcessTemplateEditor.templatePropertyPaths) {
            prevProto.getPropertyFromPath(path).removeListener(this.propertyChangeListener);
          }
        }
      }

      // Each element has its own command manager inside the application.
      if (currElement != null && currElement.getCommandManager() == null) {
        currElement.setCommandManager(new CommandManager());
      }

      actionHandler.switchCommandManager();

      if (currElement instanceof AbstractTemplate) {
        // If it is a lsc template: Use the structureView, else (normal templates) use the diagramView.
        final boolean templateProperViewSelected = currElement instanceof Template;
        actionHandler.updateLscToolState(templateProperViewSelected);
        // useDiagramView is static, so it is shared by every instance. It must be set before
        // getActiveEditor is called below.
        useDiagramView = templateProperViewSelected;

        statusbarLineNumber.setText("");
        mainSplit.setVisible(true);
        mainPanel.remove(editorView.textEditorPane);
        // The active editor is added before the other one is removed, so the panel ends up holding
        // only the editor that matches useDiagramView.
        mainPanel.add(getActiveEditor());
        mainPanel.remove(useDiagramView ? structureView : diagramView);
        textEditorActive = false;
        // Finally, update the fields with the correct bindings for this template.
        showNameFields((AbstractTemplate) currElement);
        setEditingEnabled(true);
        // This must follow setEditingEnabled(true), which has just enabled redoAction. At or below
        // GRIDMIN it is disabled again.
        if (diagramView.canvas.gridSpacing <= CommonConstants.GRIDMIN) {
          redoAction.setEnabled(false);
        }
        if (currElement instanceof Template) {
          // Adding an LSC template is disabled unless this is the document's last TA template.
          if (currElement.getDocument().getLastTATemplate() != currElement) {
            actionHandler.setAddLscTemplateEnabled(false);
          }
          // If this is a template; sow the name, but hide the type/mode fields
          setTemplateFieldsVisible(false);
        } else {
          // If it is a LSC template: Show the name, type and mode fields.
          showTemplateFields((AbstractTemplate) currElement);
        }

        // Done setting up UI components.
        EventQueue.invokeLater(() -> setTemplateEditing((AbstractTemplate) currElement));
      } else if (currElement instanceof Property) {
        // Runs only when a language server is initialized. Failures are shown through the error
        // dialog on the Swing thread.
        LanguageServer.initializedInstance().ifPresent(server -> server.setCurrentNode(currElement.getXPath()).swingExceptionally(Main.errorDialog::handleThrowable));

        Property prop = (Property) currElement;

        actionHandler.updateEditActions(true);
        mainSplit.setVisible(true);
        mainPanel.remove(diagramView);
        mainPanel.remove(structureView);
        mainPanel.add(editorView.textEditorPane);
        textEditorActive = true;

        // Detach the diagram editors from any template.
        setTemplateEditing(null);
        // Disable the edit actions.
        setEditingEnabled(false);
        setCanZoom(true);
        setCanZoomToFit(true);

        Element parent = prop.getParent();

        // Bind the text editor to the selected property.
        EditorPanel editor = editorView.textEditorPane;
        String name = prop.getName();
        CommandManager commandManager = currElement.getCommandManager();
        if (editor.commandManager != null) {
          editor.commandManager.removeCommandListener(editor.commandListener);
        }
        // Detaches the text, error and occurrence listeners from the previously bound property
        // before rebinding. Otherwise the editor would keep reacting to the old property.
        if (editor.boundElement != null) {
          Element prototype = editor.boundElement.getPrototype();
          prototype.getProperty(editor.boundProperty).removeListener(editor.textListener);
          prototype.getProperty(editor.boundProperty).getProperty("#errors").removeListener(editor.errorsListener);
          prototype.getProperty(editor.boundProperty).getProperty("#findOccurrences").removeListener(editor.occurrencesListener);
        }
        editor.boundElement = parent;
        editor.boundProperty = name;
        // Captured only after boundElement and boundProperty point at the new property.
        editor.savedState = editor.captureState();
        editor.commandManager = commandManager;
        editor.modified = false;
        if (editor.boundElement != null) {
          Element prototype = editor.boundElement.getPrototype();
          prototype.getProperty(editor.boundProperty).addListener(editor.textListener);
          prototype.getProperty(editor.boundProperty).getProperty("#errors").addListener(editor.errorsListener);
          prototype.getProperty(editor.boundProperty).getProperty("#findOccurrences").addListener(editor.occurrencesListener);
          editor.refreshText();
          editor.refreshErrors();
          editor.refreshOccurrences();
        }
        if (editor.commandManager != null) {
          editor.commandManager.addCommandListener(editor.commandListener);
        }
        // Reapplies the current zoom level to the newly bound text.
        editor.zoom(editor.getZoomLevel());

        if (parent instanceof AbstractTemplate) // Show the corresponding template and its name
        {
          showNameFields((AbstractTemplate) parent);

          // If this is a template; sow the name, but hide the type/mode fields
          if (parent instanceof Template) {
            if (currElement.getDocument().getLastTATemplate() == parent) {
              actionHandler.setAddLscTemplateEnabled(true);
            }
            setTemplateFieldsVisible(false);
          } else // If it is a LSC template: Show the name, type and mode fields.
          {
            actionHandler.setAddLscTemplateEnabled(true);
            showTemplateFields((AbstractTemplate) parent);
          }
        } else {
          // Matches the localized caption of the declarations node. The LSC add action is enabled
          // only when the document reports no templates.
          if (((String) currElement.getPrototype().getPropertyValue("#tree.caption")).equals(ResourceBundle.getBundle("locale.SystemInspector").getString("si_tree_declarations")) && currElement.getDocument().getTemplates() == null) {
            actionHandler.setAddLscTemplateEnabled(true);
          }
          namePanel.setVisible(false);
        }
      } else {
        // A null selection returns here. That skips updateTemplateActions, listener registration
        // and the find dialog update, and leaves the UI as it was.
        if (currElement == null) {
          return;
        }
        actionHandler.updateEditActions(false);
        mainSplit.setVisible(false);
        // Detach the diagram editors from any template.
        setTemplateEditing(null);
        // Disable the edit actions.
        setEditingEnabled(false);
      }

      actionHandler.updateTemplateActions();
      if (currElement != null) {
        currElement.addListener(this.propertyChangeListener);
        if (currElement instanceof Template) {
          Element prop = currElement.getPrototype();
          for (String path : ProcessTemplateEditor.templatePropertyPaths) {
            prop.getPropertyFromPath(path).addListener(this.propertyChangeListener);
          }
        }
      }
      globalFindDialog.setDocument(getDocument(), currElement);
      localFindDialog.setDocument(currElement, currElement);

      revalidate();
      repaint();
    });

    textEditorPane = new EditorPanel(ThemeManager.getTextAreaDefaults(), zoomInAction3, zoomOutAction3);
    textEditorPane.setTokenMarker(new SyntaxTokenMarker());

    // Autocomplete is only availible if the language server is running
    SwingUtilities.invokeLater(() -> {
      if (LanguageServer.initializedInstance().isPresent()) {
        AutocompleteListener f = new AutocompleteListener(actionHandler, textEditorPane);
        textEditorPane.getDocument().addDocumentListener(f);
        textEditorPane.getActionMap().put("autocomplete", f.autocompleteAction);
        textEditorPane.addCaretListener(f);
        textEditorPane.addFocusListener(actionHandler.resizeListener);
        textEditorPane.addMouseListener(actionHandler.resizeListener);

        textEditorPane.getDocument().addDocumentListener(new DebouncedDocumentListener(this, actionHandler));

        AutocompleteListener f1 = new AutocompleteListener(actionHandler, parameterField);
        parameterField.getDocument().addDocumentListener(f1);
        parameterField.getInputMap().put(AutocompleteListener.autocompleteKey, f1.autocompleteAction.getValue("Name"));
        parameterField.getActionMap().put(f1.autocompleteAction.getValue("Name"), f1.autocompleteAction);
        parameterField.addCaretListener(f1);
        parameterField.addFocusListener(actionHandler.resizeListener);
        parameterField.addMouseListener(actionHandler.resizeListener);
      }
    });
    // Shows the caret as a 1-based "line:column". Example: caret at offset 25 on line index 2,
    // with the line starting at 20, shows "3:6".
    textEditorPane.addCaretListener((e2) -> statusbarLineNumber.setText(textEditorPane.getCaretLine() + 1 + ":" + (textEditorPane.getCaretPosition() - textEditorPane.getLineStartOffset(textEditorPane.getCaretLine()) + 1)));

    EventQueue.invokeLater(() -> statusbarTalvitecVersion.setText(Main.getShortVersion()));

    SwixmlEngine loader = new SwixmlEngine(this);
    // The components used below are assigned only by this load, since nothing in this class
    // assigns them. Code touching them must stay after this call.
    loader.load("xml/PTEditorTrimmer.xml", this);

    registerKeyboardAction(escapeAction, KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);
    diagramView.forwardedAction = escapeAction;

    // Setup UI elements.
    // Add the possible values for the mode field.
    modeField.addItem("Invariant");
    modeField.addItem("Iteratif");
    modeField.addItem("Initial");

    // Add the possible values for the type field.
    typeField.addItem("Universal");
    typeField.addItem("Existential");

    // Initialize the navigation tree caption and view.
    navTree.setCaption(bundle.getString("ptet_navigationTree"));
    navigationTreeView = new SystemInspectorTree(actionHandler, this.documentHolder, this.selectionHolder);
    treePane.setViewportView(navigationTreeView);

    // Create the problems table
    problemTable.setModel(problemsTableModel);
    problemTable.setRowSelectionAllowed(true);
    problemTable.setColumnSelectionAllowed(false);
    problemTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Selecting a problem row selects that problem's element in the navigation tree.
    problemTable.getSelectionModel().addListSelectionListener((e1) -> {
      if (problemTable.getSelectedRow() >= 0) {
        int selectedRow = problemTable.getSelectedRow();
        selectElement((selectedRow >= 0 && selectedRow < problemsTableModel.rows.length ? problemsTableModel.rows[selectedRow] : null).element);
      }
    });

    TableColumnModel model = problemTable.getColumnModel();
    model.getColumn(0).setCellRenderer(new NameCellRenderer(this));
    model.getColumn(1).setCellRenderer(new ValueCellRenderer(this));
    // Adjust row height
    FontMetrics fontMetrics = getFontMetrics(problemTable.getFont());
    // Row height follows the table font. The divider math in the problems listener uses it.
    problemTable.setRowHeight(fontMetrics.getHeight() + problemTable.getRowMargin());

    statusbarLineNumber.setFont(statusbarLineNumber.getFont().deriveFont(Font.PLAIN));
    statusbarTalvitecVersion.setFont(statusbarTalvitecVersion.getFont().deriveFont(Font.PLAIN));

    // Detach the global find dialog from the find split.
    findSplit.remove(globalFindDialog);
    findResultsModel = new FilteredTreeModel(documentHolder, selectionHolder);
    FindDialog gDialog = globalFindDialog;
    FilteredTreeModel mFilteredTreeModel = findResultsModel;
    ElementTreeCellRenderer renderer = new ElementTreeCellRenderer();
    gDialog.resultsModel = mFilteredTreeModel;
    gDialog.findResults.setModel(gDialog.resultsModel);
    gDialog.findResults.setCellRenderer(renderer);
    localFindController = new TextFindListener(textEditorPane, localFindDialog);
    globalFindDialog.addFindListener(new FindOccurrenceManager());
    localFindDialog.addFindListener(new FindOccurrenceManager());
    globalFindDialog.addFindListener(globalFindListener);
    globalFindDialog.addResultsSelectionListener(globalFindNavigator);
    // The local finder starts inactive.
    localFindDialog.finder.includeDeclarations = false;
    localFindDialog.addFindListener(localFindController);
    // The local dialog's "open global find" copies the find text, replace text and case
    // sensitivity into the global dialog, then shows it.
    Runnable runnable = () -> {
      localFindDialog.hideFind();
      FindDialog fromDialog = localFindDialog;
      FindDialog target = globalFindDialog;
      target.findTextField.setText(fromDialog.findTextField.getText());
      target.replaceTextField.setText(fromDialog.replaceTextField.getText());
      target.caseSensitivityButton.setSelected(fromDialog.caseSensitivityButton.isSelected());
      showFind();
    };
    FindDialog findDialog = localFindDialog;
    localFindDialog.openGlobalFind.setVisible(true);
    findDialog.openGlobalFindHandler = runnable;

    // Find the diagram canvas we are currently attached to
    EditorPanel2 pane = getActiveEditor();
    // Disable drag and drop on the active editor.
    pane.setDropTarget(null);
  }

  // <editor-fold defaultstate="collapsed" desc="Tab handling">
  /**
   * @return short string for the UI tab holding this panel
   */
  @Override
  public final String getTitle() {
    return bundle.getString("ptet_tabname");
  }

  /**
   * @return tooltip text for the UI tab holding this panel
   */
  @Override
  public final String getTooltip() {
    return bundle.getString("ptet_tabtooltip");
  }

  /**
   * @return icon for the UI tab holding this panel
   */
  @Override
  public final Icon getIcon() {
    return null;
  }

  /**
   * @param msg message to display in the status bar; null or empty clears it
   */
  public final void setStatusMessage(String msg) {
    if (msg == null || msg.isEmpty()) {
      statusbarMessage.setText("");
    } else {
      // A non-empty message is prefixed with a separator after the version label.
      statusbarMessage.setText(" | " + msg);
    }
  }

  // </editor-fold>
  /**
   * Activates the named tool in the active editor.
   */
  public final void showMessage(String msg) {
    EditorPanel2 get = getActiveEditor();
    get.activateTool(msg, true);
  }

  @Override
  public final void zoom(double level) {
    if (textEditorActive) {
      textEditorPane.zoom(level);
    } else {
      getActiveEditor().setZoomLevel(level);
    }
  }

  @Override
  public final void zoomIn() {
    if (textEditorActive) {
      textEditorPane.zoomIn();
    } else {
      EditorPanel2 get = getActiveEditor();
      // Get the bounding box of the surrounding area
      if (get.canvas.elements.count == 0) {
        return;
      }
      Rectangle2D r = get.canvas.elements.computeBounds();
      double dsize = 10;
      // Fits the diagram bounds with a 10-unit margin on each side. Example: bounds x 100..300 fit
      // x 90..310.
      get.canvas.setViewRect(r.getMinX() - dsize, r.getMinY() - dsize, r.getMaxX() + dsize, r.getMaxY() + dsize);
    }
  }

  @Override
  public final void zoomOut() {
    if (textEditorActive) {
      textEditorPane.zoomOut();
    } else {
      EditorPanel2 get = getActiveEditor();
      // Scales the zoom by 1.2. Example: 1.0 becomes 1.2.
      get.setZoomLevel(1.2 * get.canvas.zoom);
    }
  }

  @Override
  public final void undo() {
    if (textEditorActive) {
      textEditorPane.undo();
    } else {
      EditorPanel2 get = getActiveEditor();
      // Divides the zoom by 1.2 and never goes below 0.25. Example: 0.28 / 1.2 ≈ 0.233, clamped to
      // 0.25.
      get.setZoomLevel(Math.max(get.canvas.zoom / 1.2, 0.25));
    }
  }

  /**
   * Appends a number to the given name in case of conflicts.
   *
   * @return a new template name not colliding with the existing ones
   */
  public final String uniqueTemplateName(String s) {
    Document document = getDocument();
    String end = "";
    String need = s;
    int i = 0;
    // First tries s unchanged, then s0, s1, and so on, always appending to the original s.
    // Example: with "P" and "P0" taken, the result is "P1".
    while (document.findTemplate(need) != null) {
      end = "" + i++;
      need = s + end;
    }
    return need;
  }

  /**
   * Returns the current template; i.e. the nearest AbstractTemplate at or
   * above the selected element
   */
  public final AbstractTemplate getCurrentTemplate() {
    Element e = selectionHolder.value;
    // Null when neither the selection nor any ancestor is an AbstractTemplate.
    while (e != null && !(e instanceof AbstractTemplate)) {
      e = e.getParent();
    }
    return (AbstractTemplate) e;
  }

  /**
   * Returns true if the current template exists. Traverses through the tree
   * from the current element and checks if there is a parent which is an
   * AbstractTemplate.
   */
  public final boolean hasCurrentTemplate() {
    AbstractTemplate template = getCurrentTemplate();
    return (template != null);
  }

  public final int getTemplateCount() {
    // With no document, the count is 0.
    if (getDocument() == null) {
      return 0;
    } else {
      int num = getDocument().getTemplateList().size();
      return num;
    }
  }

  public final void removeTemplate(AbstractTemplate temp) {
    // This must be computed before the removal, which changes the document. The replacement
    // selection is made only when the removed template was the current one.
    boolean selectAfter = (getCurrentTemplate() == temp);
    RemoveTemplateCommand cmd = new RemoveTemplateCommand(temp);
    getDocument().getCommandManager().execute(cmd);

    if (selectAfter) {
      selectionHolder.setValue(cmd.getModifiedElement());
    }
  }

  /**
   * Selects an element in the navigation tree. Elements inside a template are
   * trimmed to the template or to its top-level property.
   *
   * @param elem element to select in the navigation tree
   */
  public final void selectElement(Element elem) {
    if (elem == null) {
      navigationTreeView.selectElement(null);
      return;
    }
    // Trim any element inside a template.
    while (!(elem instanceof AbstractTemplate)
        && !(elem instanceof Document)) {
      Element parent = elem.getParent();
      if (elem instanceof Property && (parent instanceof Document || parent instanceof AbstractTemplate)) {
        break;
      }
      elem = parent;
    }
    navigationTreeView.selectElement(elem);
  }

  /**
   * Shows the type and mode fields bound to the given template.
   */
  private void showTemplateFields(final AbstractTemplate template) {
    // Show the type and mode fields.
    setTemplateFieldsVisible(true);

    typeField.bind(template, "type");
    modeField.bind(template, "mode");
  }

  private void showNameFields(final AbstractTemplate temp) {
    namePanel.setVisible(true);
    processField.bind(temp, "name");
    parameterField.bind(temp, "parameter");
  }

  private void setTemplateFieldsVisible(boolean on) {
    modeLabel.setVisible(on);
    typeLabel.setVisible(on);
    modeField.setVisible(on);
    typeField.setVisible(on);
  }

  /**
   * Sets the template edited by the diagram and structure views.
   *
   * @param temp can be null to disable editing
   */
  private void setTemplateEditing(final AbstractTemplate temp) {
    this.diagramView.setTemplate(temp);
    this.structureView.setTemplate(temp);
  }

  /**
   * @return current document; may be null
   */
  public final Document getDocument() {
    return documentHolder.get();
  }

  @Override
  public final void open(String button, boolean resetSelection) {
    getActiveEditor().setActiveTool(button, resetSelection);
  }

  public final void refreshFields() {
    // Force the fields to update their values.
    this.processField.commitText();
    this.parameterField.commitText();
    this.typeField.commit();
    this.modeField.commit();
  }

  // Converts a 1-based line and column into a character offset in text. Example: in "ab\ncd", line
  // 2 column 2 gives 4, the offset of 'd'. A column past the end of its line stops at that line's
  // newline, and a line past the end gives text.length().
  private static int offsetOfLine(String text, int line, int column) {
    int len = text.length(), i;
    for (i = 0; i < len; i++) {
      if (line == 1) {
        if (column == 1 || text.charAt(i) == '\n') {
          break;
        }
        column--;
      } else if (text.charAt(i) == '\n') {
        line--;
      }
    }
    return i;
  }

  private void setEditingEnabled(boolean enabled) {
    zoomOutAction.setEnabled(enabled);
    fitToWindowAction.setEnabled(enabled);
    undoAction.setEnabled(enabled);
    redoAction.setEnabled(enabled);
    deleteAction.setEnabled(enabled);
    setCanZoom(enabled);
    setCanZoomToFit(enabled);
    copyAction.setEnabled(enabled);
  }

  @Override
  public final void redo() {
    // As in the selection listener, a Template uses the diagram view and any other
    // AbstractTemplate uses the structure view.
    boolean isLSCElement = selectionHolder.value instanceof Template;
    boolean isTemplate = selectionHolder.value instanceof AbstractTemplate;
    boolean isDocument = selectionHolder.value instanceof Document;
    boolean isEnabled = !isDocument;
    if (isTemplate) {
      actionHandler.updateLscToolState(isLSCElement);
      useDiagramView = isLSCElement;
    } else {
      actionHandler.updateEditActions(isEnabled);
    }
    // Editing actions are re-enabled only when the active editor holds a template.
    if (getActiveEditor().template != null) {
      setEditingEnabled(true);
    }
    setCanZoom(true);
    setCanZoomToFit(true);
  }

  @Override
  public final void clearSelection() {
    setEditingEnabled(false);
    actionHandler.updateEditActions(false);
    getActiveEditor().selectionModel.clear();
  }

  final void showFindWindow() {
    // An already-open window is left alone. A closed one is reopened without being resized.
    if (findWindow != null && findWindow.isShowing()) {
      return;
    }
    if (findWindow != null) {
      findWindow.open(globalFindDialog, this::onFindWindowClose);
    } else {
      findWindow = new FindDialog2(actionHandler, globalFindDialog, this::onFindWindowClose);
      Rectangle screenBounds = Window.getWindows()[0].getBounds();
      // On first creation the window is 45% of the first window's width and 80% of its height. Its
      // left edge is at that window's centre, and it is vertically centred. Example: a 1600x1000
      // window at 0,0 gives 720x800 at (800, 100).
      findWindow.setSize(new Dimension((int) (0.45 * screenBounds.getWidth()), (int) (.8 * screenBounds.getHeight())));
      findWindow.setLocation((int) screenBounds.getCenterX(), (int) (screenBounds.getCenterY() - 0.8 * screenBounds.getHeight() / 2));
    }
  }

  static FindPosition getFindPosition() {
    return FindPosition.fromCode(Main.mainOptions.findPosition);
  }

  final void prepareGlobalFind() {
    globalFindDialog.hideFind();
    hideFindSplit();
    // In its own window the dialog must not be docked into the find split again.
    globalFindDialog.removeFindListener(globalFindListener);
  }

  final void findIn(FindDialog source, boolean forward) {
    // The selected text seeds the search only in text editor mode.
    if (textEditorActive) {
      source.showFindWithText(forward, textEditorPane.getSelectedText());
    } else {
      source.showFindWithText(forward, "");
    }
  }

  final void showFind() {
    // An already-visible dialog is only activated.
    if (globalFindDialog.isVisible()) {
      globalFindDialog.showReplace(true);
      return;
    }
    // Only these two positions open anything.
    switch (getFindPosition()) {
      case BottomOfMainWindow:
        showGlobalFind(true);
        break;
      case SeparateWindow:
        prepareGlobalFind();
        globalFindDialog.showReplace(true);
        showFindWindow();
    }
  }

  public final void setNavigationEnabled(boolean go) {
    declarationAction.setEnabled(go);
    systemAction.setEnabled(go);
    invariantAction.setEnabled(go);
    guardAction.setEnabled(go);
  }

  final void hideFindSplit() {
    if (findDialogDocked) {
      // Remembers the divider position before undocking.
      findSplit.setLastDividerLocation(findSplit.getDividerLocation());
      findSplit.remove(globalFindDialog);
      findDialogDocked = false;
    }
  }

  private void onFindWindowClose() {
    // Closing the separate window switches the stored preference back to the bottom position.
    // Whether the replace part is visible is kept.
    Main.mainOptions.setFindPosition(FindPosition.BottomOfMainWindow);
    boolean showReplace = globalFindDialog.replaceLabel.isVisible();
    showGlobalFind(showReplace);
  }

  final void showGlobalFind(boolean reverse) {
    globalFindDialog.hideFind();
    globalFindDialog.addFindListener(globalFindListener);
    // True activates the dialog as it is. False opens it searching forward with null text.
    if (reverse) {
      globalFindDialog.showReplace(true);
    } else {
      globalFindDialog.showFindWithText(true, null);
    }
  }
}
