/*
 * Runs automated test generation on the current system and lists the results. Each of the three
 * modes (E<> queries, a search depth, and edges) builds engine settings from its order and trace
 * combos. Each appends a header and one entry per outcome to tracesModel and keeps successful
 * outcomes in coverageItems, then rebuilds the edge combo to mark covered edges. A system change
 * clears all results and rebuilds the combos; a document change while the panel is active asks the
 * main window to refresh the system. The query, process and edge combos keep an "all" entry at
 * index 0, so any other index i maps to model item i-1.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Query;
import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicTrace;

import java.awt.Font;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Manages results of automated testing.
 */
@TypeAliases(names = {
  "queryCombo", "queryOrderCombo", "queryTraceCombo",
  "depthText", "depthOrderCombo", "depthTraceCombo",
  "procCombo", "edgeCombo", "edgeOrderCombo", "edgeTraceCombo",
  "traces", "covStatistics"})
public class TestCasePanel
extends ZoomablePanel {
	// Supplies the localized tab title and tooltip.
	private static final ResourceBundle bundle =
	  ResourceBundle.getBundle("locale.Yggdrasil");

	// Main window that supplies the repositories, the engine, the queries tab and the document
	// whose settings each run starts from.
	private final MainWindow context;
	final ObservableRepository<Document>
	                           documentValue;
	private final ObservableRepository<TalvitecSystem>
	                           systemValue;
	final ObservableRepository<SymbolicTrace>
	                           traceValue;


	// Only outcomes whose isSuccessful() is true are collected here, and these are what
	// SaveTestCasesAction writes out. The list is cleared on every system change.
	final ArrayList<QueryOutcome>        coverageItems
	                               = new ArrayList<QueryOutcome>();
	/**
	 * Traces (representing tests) and test case generation messages
	 * (statistics of tests).
	 */
	final DefaultListModel<Object> tracesModel
	                               = new DefaultListModel<Object>();
	// Its coverage object feeds the statistics area, the covered-edge marks and the total line
	// written by generateAll.
	final TestGenerator  verifier;

	@SuppressWarnings("unchecked")
	public
	TestCasePanel(MainWindow context) {
		this.context = context;
		PluginRegistry repository = context.repository;
		documentValue = repository.getDocumentRepository();
		systemValue = repository.getSystemRepository();
		traceValue =
			repository.getSymbolicTraceRepository();

		// Created before the layout loads and given this panel; resetResults hands it the system
		// again through setSystem on every system change.
		verifier  = new TestGenerator(this.context, systemValue, this);


		// Instance field initializers, including the actions, have already run at this point, so
		// the layout can refer to them. The loader binds the @TypeAliases components, and every
		// combo used below depends on that.
		SwixmlEngine loader = new SwixmlEngine(this);
		loader.load ("xml/yggdrasil.xml", this);

		// Coverage can be shown only once a system exists; the first system listener below keeps
		// the action in step with that.
		showTotalCoverage.setEnabled(false);

		systemValue.addListener(evt -> {
			showTotalCoverage.setEnabled(evt.getNewValue() != null);
		});
		// Reacts only while the panel is active, between redo and clearSelection, and ignores a
		// cleared document.
		documentValue.addListener(evt -> {
			if (evt.getNewValue() != null && active) {
				updateCoverage();
			}
		});

		JButton oslcTest;
		// The lookup sits after the flag test, so the button is searched for only when the extra
		// features are off; if no such button exists, nothing is changed.
		if (!Main.YGGDRASIL_FEATURES && (oslcTest = (JButton)loader.find("outputOslcTest")) != null) {
			oslcTest.setVisible(false);
			oslcTest.setEnabled(false);
		}



		// A single plain-style font, taken from queryCombo, is applied to every combo and to the
		// traces list.
		Font font =  queryCombo.getFont().deriveFont(Font.PLAIN);
		// 1. query
		queryCombo.setFont(font);
		queryCombo.addItem("All E<> queries from verifier");

		// 3. edge
		procCombo.setFont(font);
		procCombo.addItem("All processes");
		// Any selection change rebuilds the edge list for the chosen process.
		procCombo.addItemListener(evt -> onProcessSelected());

		edgeCombo.setFont(font);
		edgeCombo.addItem("All non-covered edges");

		queryOrderCombo.setFont(font);
		// The selected index, not its label, becomes the engine's search order. Query and edge
		// runs therefore default to 0 (Breadth) and depth runs to 2 (Random).
		queryOrderCombo.setModel(new DefaultComboBoxModel<String>(SEARCH_ORDERS));
		queryOrderCombo.setSelectedIndex(0);
		depthOrderCombo.setFont(font);
		depthOrderCombo.setModel(new DefaultComboBoxModel<String>(SEARCH_ORDERS));
		depthOrderCombo.setSelectedIndex(2);
		edgeOrderCombo.setFont(font);
		edgeOrderCombo.setModel(new DefaultComboBoxModel<String>(SEARCH_ORDERS));
		edgeOrderCombo.setSelectedIndex(0);

		queryTraceCombo.setFont(font);
		// The defaults are Shortest for query and edge runs and Some for depth runs. The query
		// index is sent as is, while depth and edge runs add one, so Shortest sends 1 for queries
		// but 2 for edges.
		queryTraceCombo.setModel(new DefaultComboBoxModel<String>(TRACE_OPTIONS));
		queryTraceCombo.setSelectedIndex(1);
		depthTraceCombo.setFont(font);
		depthTraceCombo.setModel(new DefaultComboBoxModel<String>(TRACE_OPTIONS));
		depthTraceCombo.setSelectedIndex(0);
		edgeTraceCombo.setFont(font);
		edgeTraceCombo.setModel(new DefaultComboBoxModel<String>(TRACE_OPTIONS));
		edgeTraceCombo.setSelectedIndex(1);


		traces.setFont(font);
		traces.setModel(tracesModel);
		traces.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A trace entry shows its own coverage statistics, and the "Total Coverage: " line from
		// generateAll shows the generator's overall statistics. Headers and other messages clear
		// the area, and -1, which appears when the selection is cleared, is ignored.
		traces.addListSelectionListener(evt -> {final int index = ((JList<?>)evt.getSource()).getSelectedIndex();
		if (index != -1) {
			final Object res = tracesModel.get(index);
			if (res instanceof TraceCollector) {
				final TraceCollector info = (TraceCollector)res;
				covStatistics.setText(info.coverage.getStatistics());
			} else if (res instanceof String) {
				if (((String)res).startsWith("Total Coverage: ")) {
					covStatistics.setText(verifier.coverage.getStatistics());
				} else {
					covStatistics.setText("");
				}
			} else {
				covStatistics.setText("");
			}
		}
		});
		traces.addMouseListener(new TraceMouseListener(this));


		// A new or cleared system discards every earlier result; see resetResults.
		systemValue.addListener(evt -> {
			resetResults();
		});


		// Each license-gated action follows this engine's license state; the save and
		// show-coverage actions are plain actions and are not tied to it.
		addEdgeAction.setEngine(context.engine);
		addDepthAction.setEngine(context.engine);
		addQueryAction.setEngine(context.engine);
		generateAllAction.setEngine(context.engine);

		refreshCombos();
	}


	/////////////////////////////////////////////////
	// Settings
	/////////////////////////////////////////////////

	private static final String[] SEARCH_ORDERS = {"Breadth", "Depth", "Random"};
	private static final String[] TRACE_OPTIONS = {"Some", "Shortest", "Fastest"};

	public LicensedAction addQueryAction = new AddQueryAction(this);
	public LicensedAction addDepthAction = new AddDepthAction(this);
	public LicensedAction addEdgeAction = new AddEdgeAction(this);
	private GenerateAllAction generateAllAction = new GenerateAllAction(this);
	public AbstractAction saveTestCasesAction = new SaveTestCasesAction(this);
	public AbstractAction showTotalCoverage = new ShowCoverageAction(this);




	// procCombo lists processes in the system's order, which onProcessSelected and runEdgeTests
	// rely on when they map combo index i to process i-1.
	private void refreshCombos() {
		String item;

		// Clears back to the placeholders first, so with no system or no process list only the
		// "all" entries remain. Selecting index 0 in procCombo also fires its item listener when
		// the selection changes, which clears edgeCombo.
		resetCombo(queryCombo);
		resetCombo(edgeCombo);
		resetCombo(procCombo);

		TalvitecSystem sys = systemValue.get();
		if (sys == null || sys.getProcesses() == null) {
			return;
		}

		// Append processes to combo
		for (com.talvitec.model.system.Process p: sys.getProcesses()) {
			item = p.getName();
			procCombo.addItem(item);
		}

		// Append queries from verifier list
		for (Query q : context.queriesTab.getNonEmptyQueries()) {
			item = q.getFormula();

			if (!(item.startsWith("E<>"))) continue;
			queryCombo.addItem(q);
		}

		repaint();
	}

	private void onProcessSelected() {
		String item;
		int procIndex = procCombo.getSelectedIndex();

		resetCombo(edgeCombo);

		// No edges are listed for the first item.
		if (procIndex == 0) return;

		// Adjust index, to be 0-based
		procIndex--;

		// For example, choosing the third process (combo index 3) looks up sys.getProcess(2).
		TalvitecSystem sys = systemValue.get();
		com.talvitec.model.system.Process proc = sys.getProcess(procIndex);

		if (proc != null) {
			// Edges are added in the process's own edge order, so edge combo index j names edge
			// j-1, which runEdgeTests relies on. Covered edges, as reported by the generator's
			// coverage, get a marker prefix.
			for (SystemEdge se : proc.getEdges()) {
				if (verifier.coverage.isEdgeCovered(se)) {
					// Indicate covered edges
					edgeCombo.addItem("\uD83D\uDDF8 "+se.getEdge().getName());
				} else {
					edgeCombo.addItem(se.getEdge().getName());
				}
			}
		}

		repaint();
	}

	// Clears the display, rebuilds the combos from the current system, gives that system to the
	// generator and then drops the saved outcomes, so a later save holds nothing from the previous
	// system.
	private void resetResults() {
		covStatistics.setText("");
		tracesModel.clear();
		refreshCombos();
		verifier.setSystem(systemValue);
		coverageItems.clear();
	}

	// Starts from copy() of the document's engine settings and sets --search-order and
	// --diagnostic to the given numbers as decimal strings.
	private EngineSettings createSettings(int searchOrder, int traceOption) {
		assert(searchOrder >= 0);
		assert(searchOrder < SEARCH_ORDERS.length);
		assert(traceOption >= 0);
		// The bound allows TRACE_OPTIONS.length because depth and edge runs pass index plus one,
		// so Fastest (index 2) arrives as 3.
		assert(traceOption <= TRACE_OPTIONS.length);

		EngineSettings settings = context.getDocument().getSettings().copy();
		settings.setValue("--search-order", Integer.toString(searchOrder));
		settings.setValue("--diagnostic", Integer.toString(traceOption));
		return settings;
	}


	/////////////////////////////////////////////////
	// Verifier Execution
	/////////////////////////////////////////////////

	final void runQueryTests() {
		// Index 0 collects every non-empty query whose formula starts with "E<>"; any other index
		// runs only the selected Query.
		ArrayList<Query> queryItems = new ArrayList<Query>();

		if (queryCombo.getSelectedIndex() == 0) {
			for (Query q : context.queriesTab.getNonEmptyQueries()) {
				String formula = q.getFormula();

				if (formula.startsWith("E<>")) {
					queryItems.add(q);
				}
			}
		} else {
			Query query = (Query)queryCombo.getSelectedItem();
			queryItems.add(query);
		}
		EngineSettings settings = createSettings((int)queryOrderCombo.getSelectedIndex(), (int)(queryTraceCombo.getSelectedIndex()));

		tracesModel.addElement("-- Query --");
		// The generator's variable tracker is reset before each query batch, and all outcomes are
		// gathered before any is listed.
		verifier.variableTracker.reset();
		ArrayList<QueryOutcome> results = new ArrayList<QueryOutcome>();
		for (Query q : queryItems) {
			results.add(verifier.runQuery(q, settings));
		}
		addResults(results);
		onProcessSelected();
		repaint();
	}

	final void runDepthTests() {
		int depth;

		try {
			// Non-numeric input such as "abc" puts 20 back in the field and runs nothing; the next
			// click then uses depth 20.
			depth = Integer.parseInt(depthText.getText());
		} catch (NumberFormatException ex) {
			depthText.setText("" + 20);
			return; // Invalid depth
		}

		// The engine's diagnostic option is the combo index plus one.
		EngineSettings settings = createSettings((int)depthOrderCombo.getSelectedIndex(), (int)(1+depthTraceCombo.getSelectedIndex()));

		tracesModel.addElement("-- Depth --");
		addResults(verifier.runDepthQueries(depth, settings));
		onProcessSelected();
		repaint();
	}

	// With the "all" edge entry, every process listed in procCombo, or only the selected one,
	// contributes all of its edges.
	final void runEdgeTests() {
		// Identify edges to explore
		ArrayList<SystemEdge> edgeItems = new ArrayList<SystemEdge>();

		TalvitecSystem sys = systemValue.get();

		if (edgeCombo.getSelectedIndex() == 0) {
			ArrayList<com.talvitec.model.system.Process> processItems = new ArrayList<com.talvitec.model.system.Process>();

			if (procCombo.getSelectedIndex() == 0) {
				for (int i = 1; i < procCombo.getItemCount(); i++) {
					processItems.add(sys.getProcess(i-1));
				}
			} else {
				processItems.add(sys.getProcess(procCombo.getSelectedIndex()-1));
			}

			for (com.talvitec.model.system.Process sysProc : processItems) {
				edgeItems.addAll(sysProc.getEdges());
			}
		} else {
			// Specific edges are listed only after a process is chosen, so both indices drop by
			// one: process index 2 with edge index 4 picks edge 3 of process 1.
			edgeItems.add(sys.getProcess(procCombo.getSelectedIndex()-1)
				    .getEdge    (edgeCombo.getSelectedIndex()-1));
		}


		EngineSettings settings = createSettings((int)edgeOrderCombo.getSelectedIndex(), (int)(1+edgeTraceCombo.getSelectedIndex()));

		tracesModel.addElement("-- Individual Edges --");
		addResults(verifier.runEdgeCoverage(edgeItems, settings));
		onProcessSelected();
		repaint();
	}


	//////////////////////////////////////////////////
	// GUI Implementation
	//////////////////////////////////////////////////
	private static void resetCombo(@SuppressWarnings("rawtypes") JComboBox combo) {
		// Nothing to clear
		if (1 >= combo.getItemCount()) return;

		combo.setSelectedIndex(0);

		// Remove all items after index 0 (backwards loop, or will not work --
		// because 1st item is moved down to index 0 each time of removal)
		for (int i = combo.getItemCount() - 1; i > 0; i--)
			combo.removeItemAt(i);
	}


	/// GUI, Implemented Abstract
	@Override
	public final String getTitle () {
		return bundle.getString ("y_tabname");
	}
	@Override
	public final String getTooltip () {
		return bundle.getString ("y_tabtooltip");
	}
	@Override
	public final Icon   getIcon    () {
		return null;
	}

	// Clears earlier results and, if a system exists, runs query, depth and edge generation in
	// that order. It then appends a separator and a total such as "Total Coverage: 12/40", meaning
	// covered edges over all edges.
	public final void generateAll() {
		resetResults();
		if (systemValue.get() == null)
			return;
		runQueryTests ();
		// An invalid depth makes this step return early with no header, but edge generation still
		// runs.
		runDepthTests ();
		runEdgeTests  ();

		Object stats = "--";
		tracesModel.addElement(stats);
		// The "Total Coverage: " prefix is what the traces selection listener matches to show the
		// overall statistics.
		stats = "Total Coverage: " + verifier.coverage.edgeCoveredCount
		        + "/" +verifier.coverage.edges.length;
		tracesModel.addElement(stats);
	}

	// A successful outcome adds its trace collector to the list and is kept for saving. Any other
	// outcome only adds its message.
	private void addResults(ArrayList<QueryOutcome> results) {
		Object toAdd;
		for (QueryOutcome res : results) {
			if (res.isSuccessful()) {
				toAdd = res.message;
				tracesModel.addElement(toAdd);
				coverageItems.add(res);
			} else
				tracesModel.addElement(res.successMessage);
		}
	}





	// True from redo until clearSelection; only then does a document change trigger
	// updateCoverage.
	private boolean active;

	private void updateCoverage()
	{
		// Refreshes only when the main window reports that the system needs it.
		if (context.shouldUpdateSystem()) {
			context.refreshSystem();
		}
	}

	/// GUI, Inherited Abstract

	@Override
	public final void redo() {
		active = true;

		updateCoverage();
	}

	@Override
	public final void clearSelection() {
		active = false;
	}



	// Components bound from the layout file
	private JComboBox<Object>  queryCombo;
	private JComboBox<String>  queryOrderCombo;
	private JComboBox<String>  queryTraceCombo;
	private JTextField depthText;
	private JComboBox<String>  depthOrderCombo;
	private JComboBox<String>  depthTraceCombo;
	private JComboBox<String>  procCombo;
	private JComboBox<String>  edgeCombo;
	private JComboBox<String>  edgeOrderCombo;
	private JComboBox<String>  edgeTraceCombo;
	private JList<Object> traces;
	// Package-private so that ShowCoverageAction can write the overall statistics into it.
	JTextArea covStatistics;



}
