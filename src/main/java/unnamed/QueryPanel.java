/*
 * Builds the tab that lists a document's queries, edits the selected one and shows verifier
 * status, and rewires itself whenever the repository's document is replaced. The constructor
 * registers a REPLACED listener that builds a QueryListModel over the new list and moves listeners
 * from the old queries to the new ones, then loads the layout from XML, which fills the list,
 * toggle, editor and status fields. The action fields call back into insertQuery, exportQueries,
 * updateActions and verifySelectedQueries. Import and export share one FileChooser whose state is
 * reset on each document change. A base font size and a wheel-driven scale feed the cell
 * renderers.
 */
package unnamed;

import com.talvitec.engine.EngineOptions;
import com.talvitec.gui.Main;
import com.talvitec.model.core2.AppendQueriesCommand;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.InsertQueryCommand;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryList;
import com.talvitec.model.io2.QueryListStreamWriter;
import com.talvitec.model.io2.QueryListURLReader;
import com.talvitec.plugin.Repository.ChangeType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
* This class represents the panel where all queries are listed, as well as the
* results of verification.
*/

@TypeAliases(names = { "queryJList", "toggle", "queryEditor", "statusList" })
public class QueryPanel extends ZoomablePanel {
	public static final ResourceBundle messages = ResourceBundle.getBundle("locale.Verifier");

	JList<Query> queryJList;
	QueryListModel queryListModel;
	JButton toggle;
	boolean verifying = true;
	QueryEditor queryEditor;
	private JList<String> statusList;
	
	// Font size for the editor and, multiplied by fontScale, for list rows; zoom, zoomOut and undo
	// change it, and undo keeps it at 1 or more.
	private int baseFontSize;
	// Set by mouse-wheel zoom on the query list and applied only to list rows.
	private double fontScale = 1.0;

	final ObservableRepository<Document> documentRepository;
	private final DefaultListModel<String> statusModel = new DefaultListModel<String>();
	private final FileChooser fileDialogs; // file dialog for importing and exporting queries
	final MainWindow appContext;
	// Dialog of the latest verification run; set to null when the document is replaced.
	public VerifierDialog verificationDialog = null;

	public final ExportQueriesAction exportQueriesAction = new ExportQueriesAction(this);
	public final ShowQueryDialogAction editQueriesAction = new ShowQueryDialogAction(this);
	public final AbstractAction newQueryAction = new NewQueryAction(this);
	public final AbstractAction appendQueryAction = new AppendQueryAction(this);
	public final AbstractAction deleteQueryAction = new RemoveQueriesAction(this);
	// Together with a non-empty list, decides in updateActions whether checkQueryAction is
	// enabled.
	public boolean queriesCheckable = false;
	public final AbstractAction checkQueryAction = new ReloadQueriesAction(this);
	public final AbstractAction toggleCommentsAction = new ToggleCommentsAction(this);
	public final AbstractAction clearResultsAction = new ClearResultsAction(this);
	public final OpenHelpAction openHelpAction = new OpenHelpAction(this);
	
	final static String[] statusIconNames 
		= new String[]{
			"queryOkay.svg", "queryMaybeOkay.svg", "queryMaybeNotOkay.svg",
			"queryNotOkay.svg", "queryUnknown.svg"
		};

	// One shared listener attached to every query of the current list; it is removed from the old
	// queries when the document changes.
	final QueryRowRefreshListener queryPropertyListener = new QueryRowRefreshListener(this);
	private final QueryListChangeListener queryListListener = new QueryListChangeListener(this);
	private final QuerySelectionListener selectionListener = new QuerySelectionListener(this);

	// Returns the command manager of the current query list, or null without a document
	@Override
	public final CommandManager getCommandManager2() {
		if (documentRepository.get() == null) {
			return null;
		}
		return documentRepository.get().getQueryList().getCommandManager();
	}
	
	public final void appendStatus(String status) {
		statusModel.addElement(status);
		// Scrolls so that the newly added last line stays visible.
		statusList.ensureIndexIsVisible(statusModel.size() - 1);
	}

	// Returns all queries with a non-blank formula.
	public final ArrayList<Query> getNonEmptyQueries() {
		ArrayList<Query> queries = new ArrayList<Query>();
		// The children are cast through raw Iterable so that they can be iterated as Query.
		for (Query query : (Iterable<Query>) (Iterable) queryListModel.queries.getChildrenAs(Query.class)) {
			if (!query.getFormula().isBlank()) {
				queries.add(query);
			}
		}
		return queries;
	}
	
	// When the list is blank and a .q file exists beside the document, offers to import it, then
	// makes sure the list has at least one query.
	public final void loadDefaultQueries() {
		try {
			if (queryListModel.queries.isBlank()) {
				File exportFile = getExportFile();
				if (exportFile.exists()) {
					confirmImport(exportFile);
				}
			}
			// Skipped when the import throws; the catch blocks below only report the error.
			queryListModel.ensureNonEmpty();
		} catch (IOException e) {
			Main.errorDialog.showMessage(messages.getString("v_errorLoadingQuery") 
				+ " " + e.getMessage());
		} catch (URISyntaxException e) {
			Main.errorDialog.showMessage(messages.getString("v_errorLoadingQuery") 
				+ " " + e.getMessage());
		}
	}

	@Override
	public final void redo() {
		// Here redo reloads the default queries rather than replaying a command.
		loadDefaultQueries();
	}

	@Override
	public final String getTitle() {
		return messages.getString("v_tabname");
	}

	@Override
	public final String getTooltip() {
		return messages.getString("v_tabtooltip");
	}

	@Override
	public final Icon getIcon() {
		return null;
	}

	public final void applyOptions(EngineOptions opts) {
		queryEditor.setEngineOptions(opts);
	}

	@Override
	public final int getZoomLevel() {
		return 400;
	}

	// Returns current document file, or null if not saved
	private File getDocumentFile() {
		return (File) this.documentRepository.get().getPropertyValue("#file");
	}

	// Returns name to use when document not saved
	private String getDocumentName() {
		return (String) this.documentRepository.get().getPropertyValue("#name");
	}

	// Exports queries from the list and saves it to alternate file.
	public final void exportQueries() throws IOException {
		// The save dialog starts at the .q file beside the document.
		File initial = getExportFile();
		this.fileDialogs.setSelectedFile(initial);
		if (this.fileDialogs.showSaveDialog(messages.getString("v_exportQueries"), "q")) {
			try {
				OutputStream out = this.fileDialogs.openOutputStream();
				try {
					new QueryListStreamWriter(out).write(queryListModel.queries, Main.getVersion());
				} finally {
					// flush and close run even when write fails; an IOException from them is also
					// caught below and shown as a save error.
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				Main.errorDialog.showMessage(messages.getString("v_errorSavingProperties"));
			}
		}
	}

	// Swaps the extension of the document file, or of the unsaved name in the current directory,
	// for .q. Example: /work/model.xml gives /work/model.q. A dot at index 0 or 1 is kept, so
	// .hidden gives .hidden.q and a.b gives a.b.q.
	public final File getExportFile() {
		File docFile = getDocumentFile();
		if (docFile == null) {
			docFile = new File(Main.getCurrentDir(), getDocumentName());
		}
		String name = docFile.getName();
		int index = name.lastIndexOf('.');
		if (index > 1) {
			name = name.substring(0, index);
		}
		// getAbsoluteFile makes sure a bare relative name still has a parent directory.
		return new File(docFile.getAbsoluteFile().getParentFile(), name + ".q");
	}

	// Preselects the queries file with the given base name in the current directory.
	private void importNamedQueries(String name) {
		this.fileDialogs.setSelectedFile(new File(Main.getCurrentDir(), name + ".q"));
	}

	/**
		* Imports queries from a file chosen by the user, starting at the given file.
		*/
	final void importQueries(File initial) throws IOException, URISyntaxException {
		this.fileDialogs.setSelectedFile(initial);
		if (this.fileDialogs.showOpenDialog(messages.getString("v_importQueries"))) {
			// A blank list is emptied first, so the import replaces it instead of appending after
			// it.
			if (queryListModel.queries.isBlank()) {
				queryListModel.removeAllQueries();
			}

			// The URI constructor quotes characters such as spaces, and throws URISyntaxException
			// if the path does not start with a slash.
			URI uri = new URI("file", null, this.fileDialogs.getFileName(), null);
			URL url = uri.toURL();
			try {
				QueryList ql = new QueryListURLReader(url).read(documentRepository.get());
				// The append runs as a command on the list's command manager, like insertQuery.
				queryListModel.queries.getCommandManager()
					.execute(new AppendQueriesCommand(queryListModel.queries, ql));
			} catch (IOException e) {
				// On a read error the whole list is cleared, including any queries it held before,
				// and then the error is reported.
				queryListModel.removeAllQueries();
				Main.errorDialog.showMessage(messages.getString("v_errorLoadingQuery") 
					+ " " + e.getMessage());
			} finally {
				// Strip name down to base (i.e. remove path (if any))
				File file = new File(url.getPath());
				// For file: URLs, which the code above builds, the chosen file is preselected for
				// the next dialog.
				if ("file".equals(url.getProtocol())) {
					this.fileDialogs.setSelectedFile(file);
				} else {
					String name = file.getName();
					// Prefer 'name' from the query
					String query = url.getQuery();
					if (query != null) {
						// Each name= part overrides the file name, and the last one wins. Example:
						// ?a=1&name=my%20list.q decodes to "my list.q", the .q is stripped, and
						// "my list.q" in the current directory is preselected.
						for (String part : query.split("&")) {
							int i = part.indexOf("name=");
							if (i >= 0) {
								name = URLDecoder.decode(part.substring(i + 5),
										StandardCharsets.UTF_8);
							}
						}
					}
					if (name.endsWith(".q")) {
						importNamedQueries(name.substring(0, name.lastIndexOf('.')));
					} else {
						importNamedQueries(name);
					}
				}
			}
		}
	}

	// Inserts a new blank query at the given index.
	final void insertQuery(int index) {
		queryListModel.queries.getCommandManager()
			.execute(new InsertQueryCommand(queryListModel.queries, index));
	}

	// Asks whether to import the queries from the given file.
	private void confirmImport(File file) throws IOException, URISyntaxException {
		// These labels replace the default Yes/No. Only the first option returns YES_OPTION; the
		// second option or closing the dialog imports nothing.
		Object[] options = new Object[]{messages.getString("v_importQuery"), messages.getString("v_cancel")};
		int n = JOptionPane.showOptionDialog(this, messages.getString("v_importQueries_message"),
						messages.getString("v_queriesFile"), JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, options, null);

		if (n == JOptionPane.YES_OPTION) {
			// importQueries still shows an open dialog, starting at this file.
			importQueries(file);
		}
	}

	// Changes the selection only when index is not already selected, so a multi-row selection that
	// contains it is kept and no selection event fires.
	final void selectQuery(int index) {
		if (!queryJList.isSelectedIndex(index)) {
			queryJList.setSelectedIndex(index);
		}
	}

	// Verifies at once when licensed. Otherwise the verification is chained after connectLicense,
	// with Main.showNonLicenseException as the exception handler.
	final void runWhenLicensed() {
		if (this.appContext.engine.getIsLicensed()) {
			verifySelectedQueries();
		} else {
			appContext.engine.connectLicense()
				.swingExceptionally(Main::showNonLicenseException)
				.swingRun(QueryPanel.this::verifySelectedQueries);
		}
	}

	/**
		* Runs the verifier on the selected queries.
		*/
	void verifySelectedQueries() {
		Document document = this.documentRepository.get();

		ArrayList<Query> queries = new ArrayList<Query>();
		// Indices are looked up in the document's query list. Blank formulas are left out, so the
		// dialog can receive an empty list.
		for (int index : queryJList.getSelectedIndices()) {
			Query query = document.getQueryList().get(index);
			if (!query.getFormula().isBlank()) {
				queries.add(query);
			}
		}
		Document clone = null;
		// A document clone is passed only when the main window asks for the system to be updated;
		// otherwise the dialog gets null.
		if (this.appContext.shouldUpdateSystem()) {
			clone = this.appContext.getDocumentClone();
		}
		verificationDialog = new VerifierDialog(appContext, queries, clone);
		// The worker is started before the dialog is shown, because setVisible(true) on a modal
		// dialog blocks until the dialog closes.
		new VerifyWorker(verificationDialog, appContext.engine).execute();
		// Show the verifier dialog modally until verification is done
		VerifierDialog dialog = verificationDialog;
		dialog.dialog.pack();
		dialog.dialog.setModal(true);
		dialog.dialog.setLocationRelativeTo(dialog.ownerFrame);
		dialog.dialog.setVisible(true);
		// Afterwards the dialog is disposed and its reference cleared; VerifierProgressFeedback
		// checks dialog.dialog for null before repainting.
		dialog.dialog.dispose();
		dialog.dialog = null;
	}

	final void updateActions() {
		// Delete needs at least one query; verify also needs queriesCheckable.
		boolean hasQueries = queryListModel.getSize() > 0;
		deleteQueryAction.setEnabled(hasQueries);
		this.checkQueryAction.setEnabled(hasQueries && this.queriesCheckable);
	}

	public QueryPanel(MainWindow appContext, ObservableRepository<Document> repository) {
		this.appContext = appContext;
		this.documentRepository = repository;
		// On each replacement the file chooser state and the last verification dialog are dropped.
		// If a new document exists, the list listener and the per-query listener move from the old
		// model to a model over the new list, so the old queries no longer refresh this panel.
		this.documentRepository.addListener(ChangeType.REPLACED, e -> {
			QueryPanel.this.fileDialogs.selectedFile = null;
			QueryPanel.this.fileDialogs.directory = null;
			QueryPanel.this.verificationDialog = null;
			if (QueryPanel.this.documentRepository.get() != null) {
				QueryListModel listModel = new QueryListModel(QueryPanel.this.documentRepository.get().getQueryList());
				if (QueryPanel.this.queryListModel != null) {
					QueryPanel.this.queryListModel.removeQueryListener(QueryPanel.this.queryListListener);
					for (Query query : (Iterable<Query>) (Iterable) QueryPanel.this.queryListModel.queries
							.getChildrenAs(Query.class)) {
						query.removeListener(QueryPanel.this.queryPropertyListener);
					}
					QueryPanel.this.queryListModel.detachListener();
				}
				QueryPanel.this.queryListModel = listModel;
				// These are the queries already present; queries added later get the listener in
				// QueryListChangeListener.queryAdded.
				for (Query query : (Iterable<Query>) (Iterable) listModel.queries.getChildrenAs(Query.class)) {
					query.addListener(QueryPanel.this.queryPropertyListener);
				}
				listModel.addQueryListener(QueryPanel.this.queryListListener);
				QueryPanel.this.queryJList.setModel(QueryPanel.this.queryListModel);
				QueryPanel.this.queryListModel.ensureNonEmpty();
				// From now on, editor edits go to the new list's command manager.
				QueryPanel.this.queryEditor.commandManager = QueryPanel.this.getCommandManager2();
				QueryPanel.this.updateActions();
			}
		});

		this.setCanZoom(true);

		this.fileDialogs = new FileChooser(appContext);
		this.fileDialogs.addFilter("q", messages.getString("v_queriesFile"));

		// Fills the fields listed in @TypeAliases. They are null until this has run.
		new SwixmlEngine(this).load("xml/Verifier.xml", this);
		queryEditor.commandManager = this.getCommandManager2();
		
		baseFontSize = getDefaultFontSize();
		queryJList.setCellRenderer(new QueryCellRenderer(this, baseFontSize));
		// Wheel zoom rescales only the list rows: for example, baseFontSize 12 with fontScale 1.25
		// renders at 15, while the editor stays at 12.
		ZoomWheelListener.attach(queryJList, d -> {
			fontScale = d;
			queryJList.setCellRenderer(new QueryCellRenderer(this, getScaledFontSize()));
		});
		
		this.queryJList.addListSelectionListener(selectionListener);
		// When the list has a row, this fires selectionListener, which loads the first query into
		// the editor.
		this.queryJList.setSelectedIndex(0);
		this.queryJList.addMouseListener(new QueryListMouseHandler(this, appContext.repository));

		this.queryEditor.setFontSize(baseFontSize);
		
		QueryEditor queryEditor = this.queryEditor;
		{			// Auto completion listener
			// Autocomplete reacts to document changes and caret moves, and is also bound to a key
			// through the input and action maps, keyed by the action's name.
			AutocompleteListener autoCompleteListener = new AutocompleteListener(appContext, queryEditor.formulaEditor);
			queryEditor.formulaEditor.getDocument().addDocumentListener(autoCompleteListener);
			queryEditor.formulaEditor.getInputMap().put(
					AutocompleteListener.autocompleteKey,
					autoCompleteListener.autocompleteAction.getValue(Action.NAME));
			queryEditor.formulaEditor.getActionMap().put(
					autoCompleteListener.autocompleteAction.getValue(Action.NAME),
					autoCompleteListener.autocompleteAction);
			queryEditor.formulaEditor.addCaretListener(autoCompleteListener);
			queryEditor.formulaEditor.addFocusListener(appContext.resizeListener);
			queryEditor.formulaEditor.addMouseListener(appContext.resizeListener);
		}

		statusList.setModel(statusModel);
		statusList.setBackground(getBackground());
		statusList.setCellRenderer(new StatusCellRenderer(this));
		ZoomWheelListener.attachToList(statusList);
	}

	static int getDefaultFontSize() {
		return UIManager.getDefaults().getFont("TextPane.font").getSize();
	}

	private int getScaledFontSize() {
		return (int) Math.round(baseFontSize * fontScale);
	}

	private void updateFontSize() {
		queryJList.setCellRenderer(new QueryCellRenderer(this, getScaledFontSize()));
		// The editor uses the unscaled base size; only list rows apply fontScale.
		queryEditor.setFontSize(baseFontSize);
	}

	@Override
	public final void zoom(double zoom) {
		// Sets the base size absolutely; the cast truncates, so 1.5 × 13 = 19.5 gives 19.
		baseFontSize = (int) (zoom * getDefaultFontSize());
		updateFontSize();
	}

	@Override
	public final void zoomOut() {
		// Grows the base font by one point per call.
		baseFontSize++;
		updateFontSize();
	}

	@Override
	public final void undo() {
		// Shrinks the base font by one point, never below 1; fontScale is left unchanged.
		baseFontSize--;
		if (baseFontSize <= 0) {
			baseFontSize = 1;
		}
		updateFontSize();
	}
}
