/*
 * A Swing pane that steps through a concrete simulation trace. Repository listeners bring in new
 * traces and strategy lists, and the constructor loads the XML layout before it wires views,
 * keyboard actions and listeners. Trace selection, strategy changes and delay choices only set
 * pending flags. scheduleRefresh then merges those flags into one event-queue task that updates
 * the process panels, the variable tree, the highlighted edges and which actions are enabled. redo
 * runs any work that was deferred while the pane was hidden: a pending rebuild, the strategy list
 * and a newly arrived trace.
 */
package unnamed;

import com.talvitec.engine.ConcreteTraceElement;
import com.talvitec.engine.SwingFuture;
import com.talvitec.engine.protocol.viewmodel.RandomTransitionQuery.RandomSemantics;
import com.talvitec.gui.Main;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteTrace;
import com.talvitec.model.system.concrete.ConcreteTransitionDelays;
import com.talvitec.model.system.concrete.RandomTransition;
import com.talvitec.plugin.Repository.ChangeType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

@TypeAliases(names = {
		"strategyCombo",
		"transitionView",
		"traceList",
		"randomButton",
		"slider",
		"variableTree",
		"processScrollPane",
		"mainArea",
		"mainSplit",
		"trajectoryPane",
		"ganttPaneParent",
		"ganttPane",
		"playTraceButton"
})
public final class SimulatorPane extends SimulatorBase {

    // Repository of strategy names. Its listener marks the combo stale and rebuilds it through
    // updateStrategies.
    private final ObservableRepository<List<String>> strategies;
    // Holds the current concrete trace. REPLACED events feed addTrace, updatePlots puts the
    // model's trace back, and copyReadonlyTrace swaps in a copy.
    private final ObservableRepository<ConcreteTrace> traceSource;
    private JScrollPane processScrollPane;
    private JComboBox<String> strategyCombo;
    private final ObservableRepository<Document> documentSource;
    JPanel ganttPaneParent;
    public MainScrollPane ganttPane;
    final PlotManager plotModel = new PlotManager();
    PlotTabs trajectoryPane;
    private SplitPanel mainSplit;
    private MenuToggleButton randomButton;
    private JToggleButton playTraceButton;
    public SimulatorPanel transitionView;
    public TraceController2 transitionSimulation;
    GanttModel ganttModel;
    private final TraceController simulationEngine;
    // Each pending flag marks one part of the view as stale. The queued refresh task handles and
    // clears only the flags that are set, so several requests made before it runs cost a single
    // update.
    private boolean pendingLocationRefresh = false;
    private boolean pendingVariableRefresh = false;
    private boolean pendingEdgeRefresh = false;
    private boolean pendingControlRefresh = false;
    // True from the moment a refresh task is queued until that task's last statement, so at most
    // one task waits on the event queue.
    private boolean refreshQueued = false;
    // Its delay comes from the slider. While it has a task, stepping actions stay disabled and the
    // trace list is greyed out.
    final PeriodicRunner traceSelection = new PeriodicRunner();
    private final TraceCoverage<ConcreteTraceElement, ConcreteTrace> traceCache = new TraceCoverage<>();
    public AbstractAction nextAction = new NextStepAction(this);
    public AbstractAction prevAction = new PreviousStepAction(this);
    public AbstractAction firstAction = new FirstStepAction(this);
    public AbstractAction lastAction = new LastStepAction(this);
    public AbstractAction strategyChoosenAction = new ApplyStrategyAction(this);
    public GanttVisibilityAction simulationAction = new GanttVisibilityAction(this);
    // The empty string means no strategy. It is compared with the combo choice so the engine is
    // only called when the choice really changes.
    private String selectedStrategy = "";
	final ConcreteTraceModel traceListModel = new ConcreteTraceModel(SwingEventDispatcher.INSTANCE);
	private final TraceListModelListener traceListListener = new TraceListModelListener(this);
    public LicensedAction randomAction = new BackwardAction(this);
    final PauseAction randomState = new PauseAction(this);
	public LicensedAction toggleAutomaticTimeAction = new ForwardAction(this);
	final AutoPlayAction stochasticState = new AutoPlayAction(this);
	// Returns null when no step is selected (negative index); otherwise returns the model's state
	// at that step.
	private ConcreteState currentState() {
		final int step = getCurrentStepIndex();
		return step >= 0 ? this.traceListModel.getStateAt(step) : null;
	}
	// Out-of-range indexes are ignored. For example, with 5 steps, i=5 or i=-1 changes nothing,
	// and i=4 selects and scrolls to the last row.
	public final void selectIndex(final int i) {
		assert EventQueue.isDispatchThread();
		if (traceListModel != null && i >= 0 && i < traceListModel.getSize()) {
			traceList.setSelectedIndex(i);
			traceList.ensureIndexIsVisible(i);
		}
	}
	// With 5 steps and step 3 selected, this selects 4. At step 4 the test 4 < 4 fails, so the
	// last step stays selected.
	final void selectNextTrace() {
		final int step = getCurrentStepIndex();
		if (step >= 0 && step < traceListModel.getSize() - 1)
			selectIndex(step + 1);
	}
	// The order of setup matters: the read-only copy hook goes on the model before anything can
	// change it, and the XML load comes before any use of the fields named in @TypeAliases.
	public SimulatorPane(final MainWindow mainWindow) {
		super(mainWindow);
		// The hook is installed before the model can be changed, so a read-only trace in the
		// repository is replaced by a copy before any edit reaches it.
		traceListModel.beforeChange = this::copyReadonlyTrace;
		simulationEngine = new TraceController(this.traceListModel, mainWindow.engine);
		final PluginRegistry repo = mainWindow.repository;
		documentSource = repo.getDocumentRepository();
		strategies = repo.getStrategyRepository();
        // updateStrategies returns early unless scrollEnabled is set, so the flag must be raised
        // before the call. If the pane is hidden, redo rebuilds later from the same flag.
        strategies.addListener((event) -> {
          scrollEnabled = true;
          updateStrategies();
        });
        traceSource = repo.getConcreteTraceRepository();
        // hasTrace is set even while the pane is hidden. redo then calls addTrace with the
        // repository's current trace once the pane is shown.
        traceSource.addListener(ChangeType.REPLACED, (event) -> {
          hasTrace = true;
          if (this.isVisible())
            addTrace((ConcreteTrace) event.getNewValue());
        });
        traceListModel.addListDataListener(traceListListener);

        final ActionMap actions = getActionMap();
        actions.put("prev", prevAction);
        actions.put("next", nextAction);
        actions.put("first", firstAction);
        actions.put("last", lastAction);
        actions.put("play", toggleAutomaticTimeAction);
        actions.put("random", randomAction);
        // WHEN_IN_FOCUSED_WINDOW lets the typed letters step the trace from anywhere in the
        // window, not only when this pane has focus.
        final InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(KeyStroke.getKeyStroke("typed q"), "prev");
        inputMap.put(KeyStroke.getKeyStroke("typed a"), "next");
        inputMap.put(KeyStroke.getKeyStroke("typed p"), "play");
        inputMap.put(KeyStroke.getKeyStroke("typed r"), "random");
        inputMap.put(KeyStroke.getKeyStroke("typed f"), "first");
        inputMap.put(KeyStroke.getKeyStroke("typed l"), "last");
        final SimulatorPane self = this;
        simulationAction.setEnabled(false);
        final SwixmlEngine loader = new SwixmlEngine(self);
        // The fields named in @TypeAliases are dereferenced right after this load, so it must stay
        // ahead of them.
        loader.load("xml/ConcreteSimulator.xml", self);
        processScrollPane.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
        processScrollPane.getVerticalScrollBar().setUnitIncrement(GRIDMIN);
        processScrollPane.getHorizontalScrollBar().setUnitIncrement(GRIDMIN);
        // An empty entry so the combo has an item before updateStrategies fills in the real list.
        strategyCombo.addItem("");
        mainArea.setLayout(new WrapFlowLayout());
        // The slider value is used directly as the runner's delay, so 0 is labelled fast and 100
        // slow.
        final Dictionary<Integer, Component> table = new Hashtable<>();
        table.put(0, new JLabel(bundle.getString("s_slider_fast"), SwingConstants.RIGHT));
        table.put(100, new JLabel(bundle.getString("s_slider_slow"), SwingConstants.LEFT));
        slider.setLabelTable(table);
        final TraceItemRenderer renderer = new TraceItemRenderer(this);
        traceList.setCellRenderer(renderer);
        traceList.setModel(traceListModel);
        traceList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        traceList.setFont(traceList.getFont().deriveFont(Font.PLAIN));
        ZoomWheelListener.attachToList(traceList);
        // The headers and content are created here and share the content's scale, so the time
        // ruler matches the chart's zoom.
        this.ganttPane.topHeader = new RowHeaderPanel(this.ganttPane);
        this.ganttPane.leftHeader = new TimeRulerHeader(this.ganttPane);
        this.ganttPane.content = new GanttPanel(this.ganttPane);
        this.ganttPane.leftHeader.setScale(this.ganttPane.content.scale);
        this.ganttPane.font = this.ganttPane.content.getFont();
        this.ganttPane.setEnabled(true);
        this.ganttPane.setVisible(true);
        this.ganttPane.setAutoscrolls(true);
        this.ganttPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        this.ganttPane.getViewport().setAutoscrolls(true);
        this.ganttPane.getVerticalScrollBar().setUnitIncrement(20);
        this.ganttPane.setCorner("UPPER_LEFT_CORNER", new CornerDecoration());
        this.trajectoryPane.setSystem(plotModel);
        this.trajectoryPane.setEnabled(true);
        this.trajectoryPane.setVisible(true);
        this.trajectoryPane.setSize(100, 100);
        this.trajectoryPane.setMinimumSize(new Dimension(100, 100));
        this.trajectoryPane.setPreferredSize(new Dimension(100, 100));
        this.trajectoryPane.setLayout(new GridLayout(0, 1));
        // The trajectory pane is sized and laid out first, then hidden until it is needed.
        this.trajectoryPane.setVisible(false);
        // The chart shares the trace list's selection model, so selecting a step in either view
        // highlights the same step in both.
        zoomer = new MscScrollPane(systemHolder.get(), traceListModel, traceList.getSelectionModel());
        zoomer.setName("msc");
        zoomer.setZoom(Main.mainOptions.fontScale);
        mainSplit.add(zoomer);
        final JPopupMenu popup = (JPopupMenu) loader.create("xml/MSCPopupMenu.xml");
        zoomer.setComponentPopupMenu(popup);
        // Every stepping action starts disabled. The control part of a refresh enables them once a
        // trace and a selected step exist.
        toggleAutomaticTimeAction.setEnabled(false);
        randomAction.setEnabled(false);
        nextAction.setEnabled(false);
        prevAction.setEnabled(false);
        firstAction.setEnabled(false);
        lastAction.setEnabled(false);
        this.updateRandomButtons();
        traceList.addListSelectionListener((event) -> onTraceSelected(event));
        slider.addChangeListener((evt0) -> {
          if (evt0.getSource() instanceof JSlider) {
            final JSlider source = (JSlider)evt0.getSource();
            traceSelection.setDelay(source.getValue());
          }
        });
        // Sets the runner's delay from the slider's initial value, because the change listener
        // only fires on later moves.
        traceSelection.setDelay(slider.getValue());
        variableTree.setFont(variableTree.getFont().deriveFont(Font.PLAIN));
        this.transitionSimulation = new TraceController2(simulationEngine, simulator.engine, traceSelection);
        transitionView.build(transitionSimulation);
        transitionSimulation.delayView.addListener(new SimulatorListener(this));
        // The trace list is disabled while the runner is running, so the user cannot pick a step
        // during automatic play.
        this.traceSelection.addChangeListener((event) -> traceList.setEnabled(!traceSelection.isRunning()));
        final PlotManager plot = this.plotModel;
        final PlotsChangedListener listener = () -> this.pushPlots();
        plot.listeners.add(PlotsChangedListener.class, listener);
        this.randomAction.setEngine(simulator.engine);
		this.toggleAutomaticTimeAction.setEngine(simulator.engine);
    }
    // Stores the current plot configurations in the open document whenever the plot manager
    // reports a change.
    private void pushPlots() {
		final List plots = plotModel.getPlotConfigurations();
    documentSource.get().setConcretePlots(plots);
    }
    // Rebuilds the semantics menu. Random is always enabled, and Stochastic only when a system is
    // loaded and supports the stochastic method.
    private void updateRandomButtons() {
    randomButton.clear();
    randomButton.addItem("Random", "random", true);
    randomButton.addItem("Stochastic", "stochastic", systemHolder.get() != null && systemHolder.get().getSupportedMethods().stochastic);
    }
    @Override public final String getTitle() { return bundle.getString("sc_tabname"); }
    @Override public final String getTooltip() { return bundle.getString("sc_tabtooltip"); }
    @Override public final Icon getIcon() { return null; }
	@Override public final TraceListModel getTraceModel() { return traceListModel; }
	// Does nothing without a system. A null selection or "No Strategy" maps to the empty strategy.
	// The engine is only called when the result differs from selectedStrategy. On success, a
	// non-empty strategy switches the semantics menu to stochastic, and the plots are rebuilt
	// either way.
	final void applyStrategy() {
		if (systemHolder.get() == null)
			return;
		final String selectedItem = (String)strategyCombo.getSelectedItem(), strategy
				= selectedItem != null && !selectedItem.equals("No Strategy") ? selectedItem : "";
		if (!strategy.equals(selectedStrategy)) {
			selectedStrategy = strategy;
			simulator.engine.setStrategy(strategy, false).swingExceptionally(Main.errorDialog::handleThrowable).thenAccept((v) -> {
				if (!strategy.isEmpty())
					randomButton.selectValue("stochastic");
				updatePlots();
			});
		}
	}
	// A pending rebuild runs first so the panels match the trace's system. The last step is then
	// selected, all four parts are marked stale, and one refresh is queued.
	private void addTrace(final ConcreteTrace trace0) {
		if (resetPending && systemHolder != null) {
			rebuildProcessPanels();
		}
		zoomer.setSystem(systemHolder.get());
		this.requestVariableRefresh();
		traceListModel.setTrace(trace0);
		traceCache.setTrace(trace0);
		selectStep(traceListModel.getSize() - 1);
		hasTrace = false;
		this.pendingLocationRefresh = true;
		this.pendingVariableRefresh = true;
		this.pendingEdgeRefresh = true;
		this.pendingControlRefresh = true;
		saveTraceAction.setEnabled(traceListModel.getSize() > 0);
		this.scheduleRefresh();
	}
	// Stops any running task before the base class resets, then rebuilds the plots. It redraws at
	// once only when the pane is visible; otherwise redo does it when the pane is shown.
	@Override public final void reset() {
		traceSelection.toggleTask(null);
		// Cleared before the base reset, whose rebuild sets it again for the new system.
		visibleProcesses = null;
		super.reset();
		updatePlots();
		if (isVisible()) {
			this.redo();
		}
	}
	// Stops the runner before the panels are replaced. The semantics menu is updated even without
	// a system, so Stochastic is disabled when none is loaded.
	@Override public final void rebuildProcessPanels() {
		traceSelection.toggleTask(null);
		super.rebuildProcessPanels();
		final TalvitecSystem sys = systemHolder.get();
		updateRandomButtons();
		if (sys == null)
			return;
		this.trajectoryPane.setSystem(plotModel);
		variableTree.setSystem(sys, visibleProcesses, plotModel);
		this.ganttModel = new GanttModel(sys);
		this.ganttPane.attach(this.ganttModel);
	}
  // Starts the engine on the current system asynchronously. On the Swing thread it then publishes
  // the model's trace and resets the plots with the result; failures go to the non-license error
  // handler.
  private void updatePlots() {
	final TalvitecSystem sys = systemHolder.get();
	if (sys == null)
	  return;
	this.simulationEngine.begin(sys).swingExceptionally(Main::showNonLicenseException).swingAccept((t) -> {
	  this.traceSource.put(traceListModel.trace);
	  plotModel.reset(sys, simulator.engine, traceListModel, t);
	});
  }
  // Builds the selectable names. Variables come first, then clocks, with "t(0)" skipped.
  // noOfVariables is reused as the write cursor: with 3 variables and clocks t(0), x and y, the
  // array has 3+3-1=5 slots, x goes to index 3 and y to index 4. If the dialog returns true, the
  // tree is rebuilt with the chosen processes.
  @Override public final void updateLayout() {
	final TalvitecSystem sys = systemHolder.get();
	int noOfVariables = sys.getNoOfVariables();
	final int noOfClocks = sys.getNoOfClocks();
	// the global time clock t(0) is not offered for selection
	final String[] names;
	if (sys.getClockNames().contains("t(0)"))
	  names = new String[noOfVariables + noOfClocks - 1];
	else
	  names = new String[noOfVariables + noOfClocks];
	for (int i = 0; i < noOfVariables; ++i) {
	  names[i] = sys.getVariableName(i);
	}
	for (int i = 0; i < noOfClocks; ++i) {
	  if (!sys.getClockName(i).equals("t(0)")) {
		names[noOfVariables] = sys.getClockName(i);
		noOfVariables++;
	  }
	}
	if (VariableSelectDialog.show(JOptionPane.getFrameForComponent(this), bundle.getString("s_visibleVariables"), names, visibleProcesses)) {
	  variableTree.setSystem(systemHolder.get(), visibleProcesses, plotModel);
	  variableTree.showConcreteState(currentState(), visibleProcesses);
	}
  }
  private void requestVariableRefresh() {
	pendingVariableRefresh = true;
	scheduleRefresh();
  }

  final void requestEdgeRefresh() {
	pendingEdgeRefresh = true;
	scheduleRefresh();
  }

  public final void requestControlRefresh() {
	pendingControlRefresh = true;
	scheduleRefresh();
  }

  // The queued task runs later on the event thread and reads the current state once, so every part
  // it updates reflects the same step.
  private void scheduleRefresh() {
	if (!refreshQueued) {
	  refreshQueued = true;
	  EventQueue.invokeLater(() -> {
		final SimulatorPane s = this;
		final ConcreteState in = currentState();
		if (s.pendingLocationRefresh) {
		  if (in != null && s.systemHolder.get() != null) {
			final SystemLocation[] slocs = in.getLocations();
			// Panels, processes and the state (of an older system until the new trace arrives) can
			// differ in count, so only the shortest range is updated.
			final int n = Math.min(Math.min(s.systemHolder.get().getNoOfProcesses(),s.processPanels.length), slocs.length);
			for (int i = 0; i < n; ++i) {
			  s.processPanels[i].updateLocation(slocs[i].getLocation());
			}
		  } else {
			for (final TemplateEditor2 processPanel : s.processPanels) {
			  processPanel.updateLocation((Location) null);
			}
		  }
		  s.pendingLocationRefresh = false;
		}
		if (s.pendingVariableRefresh) {
		  if (in != null) {
			s.variableTree.showConcreteState(in, visibleProcesses);
		  }
		  s.pendingVariableRefresh = false;
		}
		if (s.pendingEdgeRefresh) {
		  // Every panel's edge highlight is cleared first. Then only the edges of the delay option
		  // selected in the transition view are highlighted, each in the panel at its process
		  // index.
		  for (final TemplateEditor2 processPanel : s.processPanels) {
			if (processPanel != null) {
			  processPanel.updateEdge((Edge) null);
			}
		  }
		  ConcreteTransitionDelays de;
		  final int selectedIndex = s.transitionSimulation.delayView.selectedIndex;
		  final ConcreteTransitionDelays[] delays = s.transitionSimulation.delayView.delays;
		  if (selectedIndex >= 0 && selectedIndex < delays.length)
			de = delays[selectedIndex];
		  else
			de = null;
		  if (de != null) {
			for (final SystemEdge edge : de.getEdges())
			  s.processPanels[edge.getProcess().getIndex()].updateEdge(edge.getEdge());
		  }

		  s.pendingEdgeRefresh = false;
		}
		if (s.pendingControlRefresh) {

		  // Play needs a selected step that is not the last and randomState inactive. For example,
		  // with 5 steps, step 4 disables it and step 2 enables it.
		  s.toggleAutomaticTimeAction.setEnabled(getCurrentStepIndex() != -1
              && getCurrentStepIndex() != this.traceListModel.getSize() - 1
									   && !this.randomState.active);
		  final int step = getCurrentStepIndex();
		  // An empty array is used when the step is out of range, so random is then enabled only
		  // if randomState is active.
		  final ConcreteTransitionDelays[] transitions = step >= 0 && step < s.traceListModel.getSize()
				  ? s.traceListModel.getTraceElement(step).getTransitions() : new ConcreteTransitionDelays[0];
		  this.randomAction.setEnabled((transitions.length > 0 || this.randomState.active) && !this.stochasticState.active);
		  // Next and last need a step before the end, and prev and first need a step after the
		  // start. All four also need the runner to have no task. With 5 steps at step 4, next and
		  // last are off and prev and first are on.
		  this.nextAction.setEnabled(getCurrentStepIndex() != -1
        && getCurrentStepIndex() != this.traceListModel.getSize() - 1
                        && traceSelection.task == null);
		  this.prevAction.setEnabled(getCurrentStepIndex() > 0 && traceSelection.task == null);
		  this.firstAction.setEnabled(this.traceListModel.getSize() > 0 && getCurrentStepIndex() > 0 && traceSelection.task == null);
		  this.lastAction.setEnabled(this.traceListModel.getSize() > 0 && getCurrentStepIndex() != this.traceListModel.getSize()-1 && traceSelection.task == null);
		  s.pendingControlRefresh = false;
		}
		// Saving is re-evaluated on every refresh, whichever flags were set.
		this.saveTraceAction.setEnabled(this.traceListModel.getSize() > 0);
		this.refreshQueued = false;
	  });
	}
  }
  // Runs only while scrollEnabled is set, and clears it afterwards. The combo is rebuilt with "No
  // Strategy" first. If the previous strategy no longer appears, selectedStrategy falls back to
  // the empty string. The combo is enabled only when it holds more than the "No Strategy" entry.
  private void updateStrategies() {
    if (!scrollEnabled) return;
    final var all = strategies.get();
    strategyCombo.removeAllItems();
    boolean found = false;
    strategyCombo.addItem("No Strategy");
    if (all != null) {
      for (final var str : all) {
        if (str.equals(selectedStrategy)) found = true;
        strategyCombo.addItem(str);
      }
    }
    if (!found) selectedStrategy = "";
    strategyCombo.setSelectedItem(selectedStrategy);
    scrollEnabled = false;
    strategyCombo.setEnabled(strategyCombo.getItemCount() > 1);
  }
	// Schedules the runner at the new step, marks locations, controls and variables stale, and
	// syncs the transition view. Because of refreshQueued, the three refresh requests queue a
	// single task.
	private void onTraceSelected(final ListSelectionEvent evt) {
		final int step = this.getCurrentStepIndex();
		assert !(this.traceListModel.getSize() > 0 && step > 0 && step >= this.traceListModel.getSize());
        traceSelection.schedule(step);
    pendingLocationRefresh = true;
    this.scheduleRefresh();
    this.requestControlRefresh();
    this.requestVariableRefresh();
	transitionSimulation.sync(step);
  }
  // Runs when the pane is shown. Actions are enabled according to whether a system is loaded, and
  // a pending rebuild, a strategy list update or a newly arrived trace that was deferred while
  // hidden is applied here.
  @Override public final void redo() {
    final TalvitecSystem sys = systemHolder.get();
    loadTraceAction.setEnabled(sys != null);
    saveTraceAction.setEnabled(sys != null && traceListModel.getSize() > 0);
    simulator.viewProcessesAction.setEnabled(sys != null);
    simulator.viewVariablesAction.setEnabled(sys != null);
    simulator.viewFullDBMAction.setEnabled(false);
    simulationAction.setEnabled(true);
    if (resetPending && sys != null)
      rebuildProcessPanels();
    if (scrollEnabled)
      updateStrategies();
    if (hasTrace) addTrace(traceSource.get());
    if (needsRefresh) {
      needsRefresh = false;
      if (simulator.shouldUpdateSystem()) {
        simulator.refreshSystem();
      }
    }
	// The Gantt chart menu item is enabled only if the system's chart has rows. The
	// autoOpenGanttChart option decides whether the chart starts visible and checked.
	if (sys != null && sys.getGanttChart() != null && sys.getGanttChart().noOfRows() > 0) {
	  simulator.showGanttChartItem.setEnabled(true);
	  if (Main.mainOptions.autoOpenGanttChart) {
		ganttPaneParent.setVisible(true);
		simulator.showGanttChartItem.setState(true);
		this.ganttPane.refreshAll();
	  } else {
		ganttPaneParent.setVisible(false);
		simulator.showGanttChartItem.setState(false);
	  }
	} else {
	  simulator.showGanttChartItem.setEnabled(false);
	  ganttPaneParent.setVisible(false);
	}
  }
  // Stops any running task and disables the view actions while the pane is not selected.
  @Override public final void clearSelection() {
	traceSelection.toggleTask(null);
	simulator.viewProcessesAction.setEnabled(false);
    simulator.viewVariablesAction.setEnabled(false);
    simulationAction.setEnabled(false);
  }
  // Maps the semantics menu value to RandomSemantics; any other value throws. On failure,
  // showError stops the runner and reports the error; on success, the chosen edges and delay are
  // applied to the transition view.
  public final SwingFuture<Void> startRandomTransition() {
    final TraceController2 sim = this.transitionSimulation;
	final var sem = switch (this.randomButton.getValue()) {
	  case "random"     -> RandomSemantics.Random;
	  case "stochastic" -> RandomSemantics.Stochastic;
	  default -> throw new RuntimeException("Unknown semantics selected");
	};
	return sim.startRandomTransition(sem).swingExceptionally(this::showError).swingAccept(this::applyRandomTransition);
  }
  private void showError(final Throwable e) {
	this.traceSelection.toggleTask(null);
	Main.errorDialog.handleThrowable(e);
  }
  public final void applyRandomTransition(final RandomTransition t) {
	transitionSimulation.selectEdges(t.edges, t.delay);
  }
  // Called by the model before it changes. A read-only trace in the repository is replaced by its
  // copy, so later changes act on the copy.
  private void copyReadonlyTrace() {
	final ConcreteTrace t = traceSource.get();
	if (t != null && t.isReadonlyTrace())
	  traceSource.put(t.copy());
  }
}
