/*
 * Runs a symbolic-trace simulator tab: the trace in a shared repository is shown in a trace list
 * and a sequence-chart view that share one selection model, and the transitions enabled from the
 * selected state are fetched from the engine and listed as choices. Listeners only set dirty flags
 * and call scheduleUpdate, which runs one merged pass on the event thread in a fixed order: random
 * pick, step, state, choices, coverage, actions. Repository changes that arrive while the tab is
 * hidden are kept in flags and handled later by redo. Coverage follows the trace selection step by
 * step, and rebuildProcessPanels asks the engine for an initial state when no trace is waiting.
 */
package unnamed;

import com.talvitec.engine.Engine;
import com.talvitec.gui.Main;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.lscsystem.LscProcess;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicState;
import com.talvitec.model.system.symbolic.SymbolicTrace;
import com.talvitec.model.system.symbolic.SymbolicTransition;
import com.talvitec.plugin.Repository;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The symbolic simulator.
 */
@TypeAliases(names = { "strategyPanel", "strategyCombo", "choiceList", "traceList", "replayButton", "randomButton", "slider",
		"variableTree", "mainSplit", "scrollPane", "mainArea", "bottomSplit", "scenario" })
public class SymbolicSimulatorTab extends SimulatorBase {

	private final ObservableRepository<List<String>> strategies;
	private final ObservableRepository<SymbolicTrace> traceHolder;

	// Same trace model is handed to the sequence-chart view, so both views show one trace.
	final SymbolicTraceListModel traceModel;
	JList<String> choiceList;
	JToggleButton randomButton;
	JToggleButton replayButton;

	// Reset to null on every reset.
	private CompactListPanel cachedView;
	private JPanel scenario;
	private JSplitPane bottomSplit;
	private JSplitPane mainSplit;
	private JScrollPane scrollPane;
	// Non-null only while playback runs; stopPlayback and the prev/next enablement test this for
	// null.
	Timer playTimer;
	private FileChooser fileChooser;
	boolean showAllVariables = false;
	private ObservableValue<LscProcess> processList;
	// State whose transitions were last fetched; compared by reference so the fetch only happens
	// when the trace position moves to a different state.
	private SymbolicState selectedState;
	// State last pushed to the process panels and variable tree; a reference compare against it
	// skips redrawing when nothing changed.
	SymbolicState currentState;
	// Replaced wholesale by setChoices, so a reference to an older model goes stale.
	TransitionListModel choiceModel;


	private CoverageTracker selectionState = null;
	private final TraceCoverage<SymbolicTransition, SymbolicTrace> coverageTracker = new TraceCoverage<>();
	// Highest even trace index whose transition is counted as covered; -1 when the trace is empty.
	private int lastCoveredIndex = -1;

	// Either turns coverage off when neither mark option is selected, or rebuilds it from scratch
	// by resetting the tracker to the current trace and covering every even index up to the
	// selection.
	public final void updateCoverage() {
		if (!simulator.markVisited.isSelected() && !simulator.markVisitedHeatmap.isSelected()) {
			if (coverageTracker.isEnabled())
				coverageTracker.disable();
			simulator.showCoverage.setEnabled(false);
		} else {
			boolean heatmap = simulator.markVisitedHeatmap.isSelected();
			coverageTracker.setHeatMapEnabled(heatmap);
			simulator.showCoverage.setEnabled(true);
			coverageTracker.setTrace(traceHolder.get());
			// OR with 1 and subtract 1 rounds the lead index down to even: lead 5 gives 4, lead 4
			// gives 4, and no selection (-1) gives -2, so the loop never runs.
			int lastCovered = ((traceList.getLeadSelectionIndex() | 1) - 1);
			for (int i = 0; i <= lastCovered; i += 2)
				coverageTracker.cover(traceModel.getTransition(i));
			lastCoveredIndex = lastCovered;
		}
		mainArea.repaint();
	}


	public SymbolicSimulatorTab(MainWindow inspector) {
		super(inspector);

		PluginRegistry repository = inspector.repository;
		strategies = repository.getZoneStrategyRepository();
		// A strategy change only raises scrollEnabled; a hidden tab picks it up in redo instead of
		// rebuilding a combo nobody sees.
		strategies.addListener(e -> {
			scrollEnabled = true;
			if (isVisible())
				refreshStrategies();
		});
		traceHolder = repository.getSymbolicTraceRepository();
		this.choiceModel = new TransitionListModel(new ArrayList<>());
		traceModel = new SymbolicTraceListModel(traceHolder.get());
		traceModel.sink = null;
		// Same pattern for traces: hasTrace stays set until loadTrace runs, either now or from
		// redo.
		traceHolder.addListener(Repository.ChangeType.REPLACED, e -> {
			hasTrace = true;
			if (isVisible())
				loadTrace((SymbolicTrace) e.getNewValue());
		});

		ActionMap am = getActionMap();
		am.put("selectPrev", selectPrevAction);
		am.put("selectNext", selectNextAction);
		am.put("step", stepAction);
		am.put("toggle", toggleAction);
		am.put("prev", prevAction);
		am.put("next", nextAction);
		am.put("first", firstAction);
		am.put("last", lastAction);
		am.put("replay", replayAction);
		am.put("random", randomAction);

		// WHEN_IN_FOCUSED_WINDOW makes the single-letter keys work wherever focus sits in the
		// window, not only on this panel.
		InputMap im = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		im.put(KeyStroke.getKeyStroke("Z"), "selectPrev");
		im.put(KeyStroke.getKeyStroke("X"), "selectNext");
		im.put(KeyStroke.getKeyStroke("Q"), "prev");
		im.put(KeyStroke.getKeyStroke("A"), "next");
		im.put(KeyStroke.getKeyStroke("P"), "replay");
		im.put(KeyStroke.getKeyStroke("R"), "random");
		im.put(KeyStroke.getKeyStroke("F"), "first");
		im.put(KeyStroke.getKeyStroke("L"), "last");
		im.put(KeyStroke.getKeyStroke("ENTER"), "step");
		im.put(KeyStroke.getKeyStroke("SPACE"), "toggle");

		stepAction.setEngine(inspector.engine);
		firstAction.setEngine(inspector.engine);
		replayAction.setEngine(inspector.engine);
		randomAction.setEngine(inspector.engine);

		// scrollPane, slider, traceList and the other TypeAliases members are first used after this
		// load, which builds them from the XML form.
		SwixmlEngine factory = new SwixmlEngine(this);
		factory.load("xml/SymbolicSimulator.xml", this);

		// Fields used from here on are filled in by the XML load above, so this code must stay
		// after it.
		scrollPane.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
		scrollPane.getVerticalScrollBar().setUnitIncrement(GRIDMIN);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(GRIDMIN);
		mainArea.setLayout(new WrapFlowLayout());

		Dictionary<Integer, JComponent> labels = new Hashtable<>();
		// Slider values carry the labels; getReplayDelay turns 60 into 64 ms and 120 into 4096 ms,
		// which is why 60 is the fast end.
		labels.put(60, new JLabel(bundle.getString("s_slider_fast"), SwingConstants.RIGHT));
		labels.put(120, new JLabel(bundle.getString("s_slider_slow"), SwingConstants.LEFT));
		slider.setLabelTable(labels);

		TraceItemRenderer renderer = new TraceItemRenderer(this);
		traceList.setCellRenderer(renderer);
		// A fixed row height from the renderer keeps the list from measuring every row of a long
		// trace.
		traceList.setFixedCellHeight(renderer.getPreferredSize().height);
		traceList.setModel(traceModel);
		traceList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		traceList.setFont(traceList.getFont().deriveFont(Font.PLAIN));
		ZoomWheelListener.attachToList(traceList);

		choiceList.setCellRenderer(new TraceCellRenderer(this));
		choiceList.setFont(choiceList.getFont().deriveFont(Font.PLAIN));
		ZoomWheelListener.attachToList(choiceList);

		scenario.setBackground(ColorScheme.getInstance().separatorColor);
		scenario.setLayout(new WrapFlowLayout());

		// The chart view shares the trace list's selection model, so selecting a step in either
		// view moves the other.
		zoomer = new MscScrollPane(systemHolder.get(), traceModel, traceList.getSelectionModel());
		zoomer.setName("msc");
		zoomer.setZoom(Main.mainOptions.fontScale);

		bottomSplit.setRightComponent(zoomer);
		JPopupMenu popupMenu = (JPopupMenu) factory.create("xml/MSCPopupMenu.xml");
		zoomer.setComponentPopupMenu(popupMenu);

		fileChooser = new FileChooser(simulator);
		fileChooser.addFilter("xtr", "TALVITEC Trace Files (*.xtr)");

		// Picking a choice changes only highlighted edges, coverage preview and the step button,
		// so state and choice reloading is not requested.
		choiceList.addListSelectionListener(e -> {
			coverageDirty = true;
			actionsDirty = true;
			scheduleUpdate();
		});
		choiceList.addMouseListener(new StepOnDoubleClickListener(this));

		// Moving in the trace can change the current state, so every stage of the update pass is
		// marked.
		traceList.addListSelectionListener(e -> {
			choiceDirty = true;
			stateDirty = true;
			actionsDirty = true;
			coverageDirty = true;
			scheduleUpdate();
		});

		slider.addChangeListener(e -> {
			if (playTimer != null)
				playTimer.setDelay(getReplayDelay());
		});

		strategyCombo.addItem("No Strategy");
		strategyPanel.setVisible(Main.EXTRA_FEATURES);

		// Called last because it needs the panels, tree and chart view built above.
		rebuildProcessPanels();

	}

	@Override
	public final TraceListModel getTraceModel() {
		return traceModel;
	}

	@Override
	public final int getZoomLevel() {
		return 200;
	}

	@Override
	public final String getTitle() {
		return bundle.getString("s_tabname");
	}

	@Override
	public final String getTooltip() {
		return bundle.getString("s_tabtooltip");
	}

	@Override
	public final Icon getIcon() {
		return null;
	}
	
	// Rebuilds the combo only when a change was flagged; keeps the previous selection if its name
	// is still offered, otherwise falls back to "No Strategy", and shows the panel only when more
	// than one entry exists.
	private void refreshStrategies() { // update strategy list
		if (!scrollEnabled)
			return;

		List<String> strategyNames = strategies.get();
		strategyCombo.removeAllItems();
		// "No Strategy" is only offered when the engine reports strategies; an empty or null list
		// leaves the combo empty.
		if (strategyNames != null && !strategyNames.isEmpty()) {
			strategyCombo.addItem("No Strategy");
		}
		boolean reset = true;
		if (strategyNames != null)
			for (String name : strategyNames) {
				if (name.equals(selectedStrategy)) {
					selectedStrategy = name;
					reset = false;
				}
				strategyCombo.addItem(name);
			}

		if (reset)
			selectedStrategy = "No Strategy";
		strategyCombo.setSelectedItem(selectedStrategy);

		strategyPanel.setVisible(strategyCombo.getItemCount() > 1);

		// Clearing the flag last means a second call before the next repository change does
		// nothing.
		scrollEnabled = false;

	}
	

	// Installs a new trace: resets coverage to cover only index 0, jumps the selection to the last
	// step, and marks every stage of the update pass so state, choices, coverage and actions are
	// all recomputed.
	private void loadTrace(SymbolicTrace trace) {
		if (resetPending && systemHolder != null) {
			rebuildProcessPanels();
		}
		// Runs even when no system is loaded, since rebuildProcessPanels calls this with an empty
		// trace in that case.
		zoomer.setSystem(systemHolder.get());
		traceModel.setTrace(trace);

		lastCoveredIndex = 0;
		coverageTracker.setTrace(trace);
		if (traceModel.getSize() > 0)
			coverageTracker.cover(traceModel.getTransition(0));
		selectStep(traceModel.getSize() - 1);
		stateDirty = true;
		choiceDirty = true;
		coverageDirty = true;
		actionsDirty = true;
		saveTraceAction.setEnabled(traceModel.getSize() > 0);
		scheduleUpdate();
		// Cleared after the work so redo does not load the same trace a second time.
		hasTrace = false;
	}
	@Override
	public final void updateLayout() {
		TalvitecSystem system = systemHolder.get();
		if (system == null)
			return;

		int n = system.getNoOfVariables();
		String[] names = new String[n];
		for (int i = 0; i < n; i++) {
			names[i] = systemHolder.get().getVariableName(i);
		}

		Frame owner = JOptionPane.getFrameForComponent(this);
		boolean changes =
				VariableSelectDialog.select(owner, bundle.getString("s_visibleVariables"), names, visibleProcesses);
		if (changes) {
			variableTree.loadSystem(systemHolder.get(), visibleProcesses);
			variableTree.showState(currentState, null, showAllVariables, visibleProcesses);
		}
	}


	@Override
	public final void reset() {
		super.reset();
		cachedView = null;
		// Playback is stopped before redo so no timer keeps stepping through a trace that is about
		// to be replaced.
		stopPlayback();
		if (isVisible())
			redo();
	}

	@Override
	public final void rebuildProcessPanels() {
		super.rebuildProcessPanels();
		TalvitecSystem system = systemHolder.get();
		if (isShowing()) {
			simulator.coverageMenu.setEnabled(system != null);
		}

		if (system == null) {
			loadTrace(new SymbolicTrace());
			return;
		}

		int n_procs = systemHolder.get().getNoOfProcesses();
		// One selection model per process panel, in process index order; the heatmap mode locks
		// the panels while coverage is on.
		coverageTracker.processCoverage = new SelectionModel[n_procs];
		for (int i = 0; i < n_procs; i++) {
			SelectionModel selectionModel = processPanels[i].view;
			coverageTracker.processCoverage[i] = selectionModel;
			if (coverageTracker.isEnabled())
				selectionModel.setLocked(coverageTracker.getHeatMapEnabled());
		}

		variableTree.loadSystem(system, visibleProcesses);

		ObservableValue<LscProcess> processList = this.processList;
		// The bottom split is swapped out for the chart view alone in the main split.
		mainSplit.remove(bottomSplit);

		mainSplit.setRightComponent(zoomer);

		// Only when no trace is pending: the engine first gets the strategy ("" for "No
		// Strategy"), then builds the initial state, and the new trace is put into the repository
		// on the event thread, which fires the REPLACED listener and so loadTrace.
		if (!hasTrace) {
			if (systemHolder.get() != null) {
				TalvitecSystem system1 = systemHolder.get();
				Engine engine = simulator.engine;
				String strategy=selectedStrategy.equals("No Strategy") ? "" : selectedStrategy;
				engine.setStrategy(strategy, true)
						.thenCompose(t -> engine.getInitialState(system1)).thenAccept(state -> SwingUtilities.invokeLater(() ->
								traceHolder.put(new SymbolicTrace(state))))
										.exceptionally(e -> {
											// Failures from any stage of the chain are reported on
											// the event thread; returning null ends the chain.
											SwingUtilities.invokeLater(() ->
													Main.errorDialog.report(e));
											return null;
										});
			}
		}
	}

	// Returns null for no selection or an index outside the current choice model.
	final SymbolicTransition getSelectedTransition() {
		int index = choiceList.getSelectedIndex();
		if (index < 0 || index >= choiceModel.getSize())
			return null;

		return choiceModel.transitionAt(index);
	}

	private void setChoices(List<SymbolicTransition> choices) {
		choiceModel = new TransitionListModel(choices);
		// Selection is cleared before the model swap so no stale index refers into the new list.
		choiceList.clearSelection();
		choiceList.setModel(choiceModel);
	}

	// Replaces the trace from the current position with the given move; returns false when the
	// user declines to overwrite later steps.
	final boolean applyTransition(SymbolicTransition move) {
		int index = getCurrentStepIndex();
		// Asks for confirmation only when the current step is not the last, i.e. later steps would
		// be lost.
		if (index >= 0 && !traceModel.isLastIndex(index)
				&& !Main.choiceDialog.confirm(bundle.getString("s_overwriteWarning")))
			return false;

		SymbolicTrace trace = traceHolder.get();
		// A read-only trace is copied and the copy is put into the repository, which fires the
		// REPLACED listener, before it is changed.
		if (trace.isReadonlyTrace())
			traceHolder.put(trace.copy());

		// An odd position is moved back to its preceding even one, so the move is set from that
		// index; e.g. position 3 sets the move at 2.
		if (traceModel.isOddIndex(index))
			index--;
		traceModel.setTransition(index, move);
		// Selecting the new last step lets the trace-selection listener drive the following
		// update.
		selectStep(traceModel.getSize() - 1);
		return true;
	}

	final int getReplayDelay() {
		// Exponential mapping: each 10 slider units double the delay, e.g. 70 gives 2^7 = 128.
		return (int) Math.pow(2.0, slider.getValue() / 10.0);
	}

	// Picks uniformly among choices with a non-null target; returns -1 when none has one, which
	// makes random playback stop.
	private int pickRandomChoice() {
		CoverageTracker st = selectionState;
		ArrayList<Integer> candidates = new ArrayList<>();
		for (int i = 0; i < choiceModel.getSize(); i++) {
			SymbolicTransition c = choiceModel.transitionAt(i);
			if (c.getTarget() == null)
				continue;
			candidates.add(i);
		}
		if (candidates.isEmpty())
			return -1;
		// Math.random() is below 1, so the index stays below the candidate count.
		return candidates.get((int) (candidates.size() * Math.random()));
	}

	@Override
	public final String openTrace() {
		return super.openTrace();
	}

	@Override
	public final String saveTrace() {
		return super.saveTrace();
	}
	
	@Override
	public final void redo() {
		TalvitecSystem system = systemHolder.get();
		loadTraceAction.setEnabled(system != null);
		saveTraceAction.setEnabled(system != null && traceModel.getSize() > 0);
		simulator.viewVariablesAction.setEnabled(system != null);
		viewAction.setEnabled(system != null);
		simulator.viewProcessesAction.setEnabled(system != null);
		simulator.coverageMenu.setEnabled(system != null);
		coverageAction.setEnabled(system != null && (simulator.markVisited.isSelected() || simulator.markVisitedHeatmap.isSelected()));

		if (resetPending && system != null) {
			rebuildProcessPanels();
		}
		if (scrollEnabled) {
			refreshStrategies();
		}
		if (hasTrace) {
			loadTrace(traceHolder.get());
		}
		if (needsRefresh && simulator.shouldUpdateSystem()) {
			needsRefresh = false;
			simulator.refreshSystem();
		}
	}

	@Override
	public final void clearSelection() {
		boolean[] current = new boolean[processPanels.length];
		for (int i = 0; i < current.length; i++)
			current[i] = processPanels[i].isVisible();
		processVisibility = current;

		simulator.viewProcessesAction.setEnabled(false);
		simulator.viewVariablesAction.setEnabled(false);
		simulator.viewFullDBMAction.setEnabled(false);
		simulator.coverageMenu.setEnabled(false);
		coverageAction.setEnabled(false);
	}

	// Set while a pass is queued, so repeated calls in one event add no second pass.
	boolean updateQueued = false;
	boolean randomPending = false;
	boolean stepPending = false;
	// False while a transition fetch is running; the random pick and choice selection wait for it.
	private boolean stateReady = true;
	private boolean stateDirty = false;
	private boolean choiceDirty = false;
	private boolean coverageDirty = false;
	private boolean actionsDirty = false;

	// Order in the pass matters: state before choices because a new state sets choiceDirty, and
	// choices before coverage and actions because they read the choice selection.
	final void scheduleUpdate() {
		if (updateQueued)
			return;

		updateQueued = true;
		EventQueue.invokeLater(() -> {
			// Random playback waits for stateReady so it picks from the choices of the current
			// state, not from the empty list set while fetching.
			if (randomPending && stateReady) {
				// This first case is performing a random selection based on transition choice
				// context
				int index = pickRandomChoice();
				if (index == -1 || !applyTransition(choiceModel.transitionAt(index))) {
					stopPlayback();
				}
				randomPending = false;
			}

			if (stepPending) {
				// Stepping moves from an even position to the next odd one, and from an odd one
				// two ahead, except one ahead at size-2: with size 5, 1 goes to 3, and 3 goes to
				// 4, the last, which stops playback.
				if (!traceModel.isLastIndex(getCurrentStepIndex())) {
					if (traceModel.isEvenIndex(getCurrentStepIndex())
							|| getCurrentStepIndex() == traceModel.getSize() - 2) {
						selectStep(getCurrentStepIndex() + 1);
					} else {
						selectStep(getCurrentStepIndex() + 2);
					}
				}
				if (traceModel.isLastIndex(getCurrentStepIndex())) {
					stopPlayback();
				}
				stepPending = false;
			}

			if (stateDirty) {
				int index = getCurrentStepIndex();
				SymbolicState state = null;
				if (index >= 0 && index < traceModel.getSize()) {
					// An odd position shows the state before it, so 3 reads the state at 2.
					if (traceModel.isOddIndex(index))
						index--;
					state = (SymbolicState) traceModel.getItem(index);
				}

				if (selectedState != state) {
					selectedState = state;

					// Choices are emptied at once so stale transitions of the previous state
					// cannot be taken while the new ones load.
					setChoices(new ArrayList<>());
					if (state != null && simulator.engine.getIsLicensed()) {
						stateReady = false;
						traceModel.fetchTransitions(systemHolder.get(), simulator.engine, selectedState)
								.swingExceptionally(ex -> {
									stateReady = true;
									Main.errorDialog.handleThrowable(ex);
								}).swingAccept(list -> {
									stateReady = true;
									setChoices(list);
									scheduleUpdate();
								});
					} else
						stateReady = true;
				}

				stateDirty = false;
				choiceDirty = true;
			}

			if (choiceDirty && stateReady) {
				int step = getCurrentStepIndex();
				if (step >= 0 && step < traceModel.getSize()) {
					int selection;
					// On the last step the choice is preselected at random; elsewhere the
					// transition the trace already took is selected, at the step itself if odd or
					// at the next index if even.
					if (traceModel.isLastIndex(step))
						selection = pickRandomChoice();
					else if (traceModel.isOddIndex(step))
						selection = choiceModel.indexOfTransition(traceModel.getTransition(step));
					else
						selection = choiceModel.indexOfTransition(traceModel.getTransition(step + 1));

					if (selection >= 0 && selection < choiceModel.getSize()) {
						choiceList.setSelectedIndex(selection);
						choiceList.ensureIndexIsVisible(selection);
						choiceList.revalidate();
					} else
						choiceList.clearSelection();
				}

				choiceDirty = false;
				coverageDirty = true;
				actionsDirty = true;
			}

			if (coverageDirty) {
				int index = choiceList.getSelectedIndex();
				SymbolicTransition choice = null;
				if (index >= 0 && index < choiceModel.getSize())
					choice = choiceModel.transitionAt(index);

				// Local names shadow the fields; with a chosen transition the view shows its
				// source and target, otherwise the current state and a target taken from the
				// trace.
				SymbolicState selectedState = null;
				SymbolicState selectedTarget = null;
				if (choice != null) {
					selectedState = choice.getSource();
					selectedTarget = choice.getTarget();
				} else {
					selectedState = this.selectedState;
					int step = getCurrentStepIndex();
					if (step > 0 && traceModel.getSize() != 0) {
						SymbolicTransition prevtransMove = traceModel.getTransition(step);
						if (traceModel.isOddIndex(step))
							selectedTarget = prevtransMove.getTarget();
						else {
							selectedTarget = prevtransMove.getSource();
						}
					} else
						selectedTarget = null;
				}

				if (currentState != selectedState) {
					currentState = selectedState;
					if (currentState != null)
					{
						SystemLocation[] locations = selectedState.getLocations();
						// The state may still be one of an older system (or of none) until the
						// new trace arrives, so only the shorter of its locations and the panels.
						for (int i_proc = 0; i_proc < Math.min(locations.length, processPanels.length); i_proc++)
							processPanels[i_proc].updateLocation(locations[i_proc].getLocation());
					}
						
					else
						for (TemplateEditor2 pp : processPanels)
							pp.updateLocation((Location) null);

					SymbolicState sourceBackup = selectedState;
					SymbolicState targetBackup = selectedTarget;
					if (currentState != null)
						variableTree.showState(sourceBackup, targetBackup, showAllVariables, visibleProcesses);
					else {
						if (systemHolder.get() == null)
							variableTree.clearTree();
						else if (visibleProcesses != null)
							variableTree.loadSystem(systemHolder.get(), visibleProcesses);
					}
				}

				// All edge highlights are cleared first, then only the chosen transition's edges
				// are drawn, each on the panel at its process index.
				for (TemplateEditor2 pp : processPanels)
					pp.updateEdge((Edge) null);

				if (choice != null && choice.getEdges() != null) { 
					SystemEdgeSelect[] edges = choice.getEdges();
					for (SystemEdgeSelect edgeSelect : edges) {
						processPanels[edgeSelect.getProcess().getIndex()].updateEdge(edgeSelect.getEdge());
					}
				}

				if (traceModel.getSize() > 0) {
					// Coverage follows the selection incrementally: from lastCoveredIndex 2 to
					// lead 7 (rounded to 6) it covers 4 and 6; moving back to lead 3 (2) uncovers
					// 6 and 4.
					int lastSelection = ((traceList.getLeadSelectionIndex() | 1) - 1);
					if (lastSelection > lastCoveredIndex) { // selection at the end
						for (int i = lastCoveredIndex + 2; i <= lastSelection; i += 2) {
							if (i < traceModel.getSize())
								coverageTracker.cover(traceModel.getTransition(i));
						}
					} else if (lastSelection < lastCoveredIndex) { // selection rolled back
						for (int i = lastSelection + 2; i <= lastCoveredIndex; i += 2) {
							if (i < traceModel.getSize())
								coverageTracker.uncover(traceModel.getTransition(i));
						}
					}
					lastCoveredIndex = lastSelection;
				} else {
					lastCoveredIndex = -1;
				}
				coverageDirty = false;
			}

			if (actionsDirty) {
				int step = getCurrentStepIndex();
				int selection = choiceList.getSelectedIndex();
				// Stepping through states by hand is disabled while playback runs.
				prevAction.setEnabled(step > 0 && playTimer == null);
				nextAction.setEnabled(step < traceModel.getSize() - 1 && playTimer == null);
				stepAction.setEnabled(selection >= 0 && selection < choiceModel.getSize());
				actionsDirty = false;
			}
			updateQueued = false;
		});
	}

	// Restores the controls disabled for playback only if a timer was running; pending random and
	// step requests are dropped in every case.
	final void stopPlayback() {
		if (playTimer != null) {
			playTimer.stop();
			playTimer = null;
			stepAction.setEnabled(getSelectedTransition() != null);
			simulator.queriesTab.setEnabled(true);
			randomAction.setEnabled(true);
			replayAction.setEnabled(true);
			loadTraceAction.setEnabled(systemHolder.get() != null);
			saveTraceAction.setEnabled(traceModel.getSize() > 0);
			replayButton.setSelected(false);
			randomButton.setSelected(false);
			actionsDirty = true;
			scheduleUpdate();
		}
		randomPending = false;
		stepPending = false;
	}

	final public VariableToggleAction viewAction = new VariableToggleAction(this);

	// Actions
	private SelectPreviousChoiceAction selectPrevAction = new SelectPreviousChoiceAction(this);
	private SelectNextChoiceAction selectNextAction = new SelectNextChoiceAction(this);
	final public LicensedAction stepAction = new TakeTransitionAction(this);
	private ToggleSelectionAction toggleAction = new ToggleSelectionAction(this);
	final public AbstractAction prevAction = new PreviousStateAction(this);
	final public AbstractAction nextAction = new NextStateAction(this);
	final public LicensedAction firstAction = new RewindAction(this);
	private LastStateAction lastAction = new LastStateAction(this);
	final public LicensedAction replayAction = new ReplayToggleAction(this);
	final public LicensedAction randomAction = new RandomToggleAction(this);
	final public AbstractAction loadTraceAction = new ResetTraceAction(this);
	final public CoverageReportAction coverageAction = new CoverageReportAction(this);
	final public AbstractAction strategyChosenAction = new StrategyChangeAction(this);
	private JPanel strategyPanel;
	JComboBox<String> strategyCombo;
	
	
	// "No Strategy" stands for no strategy and is sent to the engine as an empty string.
	String selectedStrategy = "No Strategy";
	private boolean[] processVisibility = null;
}
