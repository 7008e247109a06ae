/*
 * Drives stepping through a concrete trace. It tracks the selected step, asks the engine for
 * successor transitions up to a delay bound, and feeds them into delayView, whose listener calls
 * back into this controller. A call to sync resets and refills the transition choices, either from
 * the cached trace element or from an asynchronous engine query; takeTransition then advances the
 * trace with the chosen edges and delay. The enabled states of the five actions follow the
 * selection, the delay bound and whether busyState is running, and text and loading changes are
 * published through changeSupport.
 */
package unnamed;

import com.talvitec.engine.CancellableToken;
import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.engine.ConcreteTraceElement;
import com.talvitec.engine.EngineInterface;
import com.talvitec.engine.SwingFuture;
import com.talvitec.engine.protocol.viewmodel.RandomTransitionQuery.RandomSemantics;
import com.talvitec.gui.Main;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteTransitionDelays;
import com.talvitec.model.system.concrete.RandomTransition;

import java.beans.PropertyChangeListener;

import javax.swing.event.SwingPropertyChangeSupport;

public class TraceController2 {
  final SwingPropertyChangeSupport changeSupport = new SwingPropertyChangeSupport(this, false);
  private static String enabledTransitionTextProperty = "enabledTransitionText";
  public static String delaySpinnerEnabledProperty = "isDelaySpinnerEnabled";
  public static String loadingProperty = "isLoading";

  private String transitionText;
  boolean ready;
  private boolean loading;

  final ConcreteTraceModel trace;
  final TraceController traceSession;

  public final DelayChoiceModel delayView;
  public final StepSpinnerModel stateHolder = new StepSpinnerModel(this);
  private final double maxDelay = 2e10D;
  /**
   * Upper bound on the delays asked of the engine; it starts at 10, and the two delay methods keep
   * it between 10 and 2e10.
   */
  double delay = 10.0D;
  private final EngineInterface engine;
  private final PeriodicRunner busyState;
  /**
   * Set only through sync; -1 means no step is selected, in which case the choices are emptied.
   */
  int selectedIndex;
  /**
   * Created lazily on the first refresh and then reused, so every refresh future shares this one
   * token.
   */
  CancellableToken refreshToken;
  CancellableToken selectToken;
  final SwingEventDispatcher eventThread;
  public IncreaseDelayAction increaseAction = new IncreaseDelayAction(this);
  public RunAction decreaseAction = new RunAction(this);
  public GoToRangeStartAction showTransitionAction = new GoToRangeStartAction(this);
  public GoToRangeEndAction previousAction = new GoToRangeEndAction(this);
  public StepAction nextAction = new StepAction(this);
  private final SimulatorEventListener refreshListener = new SimulatorEventListener(this);
  static final boolean assertionsDisabled = !TraceController2.class.desiredAssertionStatus();

  public TraceController2(TraceController traceSession, EngineInterface engine, PeriodicRunner busyState) {
    this(traceSession, engine, busyState, SwingEventDispatcher.INSTANCE);
  }

  /**
   * Must run on the event thread and needs a session that already has a trace. Registering
   * refreshListener lets choice changes call back into this controller, and each busyState change
   * re-evaluates which actions are enabled.
   */
  private TraceController2(TraceController traceSession, EngineInterface engine, PeriodicRunner busyState, SwingEventDispatcher eventThread) {
    assert eventThread.isEventDispatchThread();

    assert traceSession.trace != null;

    this.traceSession = traceSession;
    this.trace = traceSession.trace;
    this.engine = engine;
    this.busyState = busyState;
    this.eventThread = eventThread;
    delayView = new DelayChoiceModel(eventThread);
    delayView.addListener(refreshListener);
    busyState.addChangeListener(e -> updateEnabledState());
    nextAction.setEngine(engine);
    decreaseAction.setEngine(engine);
    increaseAction.setEngine(engine);
  }

  public final void decreaseDelay() {
    // Halves the bound but never goes below 10: 80 becomes 40, while 15 becomes 7.5 and is raised
    // to 10. The choices are then refetched for the new bound.
    this.delay /= 2.0D;
    this.delay = Double.max(this.delay, 10.0D);
    refreshSuccessors();
  }

  public final void increaseDelay() {
    // A bound below 10 jumps to 10; otherwise it doubles, capped at 2e10. For example, 10 becomes
    // 20 and 1.6e10 becomes 2e10.
    this.delay = Double.min(this.delay < 10.0D ? 10.0D : 2.0D * this.delay, 2.0E10D);
    refreshSuccessors();
  }

  public final SwingFuture<Boolean> takeTransition() {
    assert eventThread.isEventDispatchThread();

    int index;
    // With no chosen transition, the method returns a future already completed with false and
    // nothing is advanced.
    if ((index = delayView.selectedIndex) == -1) {
      return SwingFuture.completedFuture(Boolean.FALSE);
    } else {
      return selectEdges(delayView.delays[index].getEdges(), delayView.selectedValue);
    }
  }

  public final SwingFuture<Boolean> selectEdges(SystemEdgeSelect[] edges, double delaySelection) {
    if (selectToken == null) {
      selectToken = new CancellableToken(eventThread);
    }

    // Taking a transition from a step before the end of the trace replaces the later steps, so the
    // user must confirm; declining returns false and leaves the trace unchanged.
    if (selectedIndex >= 0 && !trace.isLastIndex(selectedIndex) && !Main.choiceDialog.confirm(SimulatorBase.bundle.getString("s_overwriteWarning"))) {
      return SwingFuture.completedFuture(Boolean.FALSE).setCancelToken(selectToken);
    } else {
      SwingFuture<ConcreteState> future = traceSession.advance(selectedIndex, edges, delaySelection, selectToken);
      future.swingExceptionally(e -> {
        // On failure the busy task is cleared; an evaluation failure also rebuilds the choices
        // from the current state.
        busyState.toggleTask(null);
        if (e instanceof CannotEvaluateException) {
          Main.errorDialog.handleThrowable(e);
          refreshSuccessors();
        } else {
          Main.errorDialog.handleThrowable(e);
        }
      });
      return future.thenApply(array -> Boolean.TRUE);
    }
  }

  final void updateEnabledState() {
    int index;
    // The description and the two range actions need a selection that lies inside the current
    // delays; otherwise the text is cleared and both actions are disabled.
    if ((index = delayView.selectedIndex) >= 0 && index < delayView.delays.length) {
      setTransitionText(delayView.delays[index].getTransitionDescription());
      showTransitionAction.setEnabled(!busyState.isRunning());
      previousAction.setEnabled(!busyState.isRunning());
    } else {
      setTransitionText("");
      showTransitionAction.setEnabled(false);
      previousAction.setEnabled(false);
    }
    nextAction.setEnabled(delayView.selectedIndex != -1 && !busyState.isRunning());
    // The delay actions are disabled at their respective ends of the 10 to 2e10 range.
    decreaseAction.setEnabled(delay > 10.0D && !busyState.isRunning());
    increaseAction.setEnabled(delay < 2.0E10D && !busyState.isRunning());
  }

  final void refreshSuccessors() {
    assert eventThread.isEventDispatchThread();

    if (refreshToken == null) {
      refreshToken = new CancellableToken(eventThread);
    }

    // Old choices are cleared first, so nothing stale is shown while the trace is empty, no step
    // is selected or a query is pending.
    delayView.reset();
    if (trace == null || trace.getSize() <= 0) {
      return;
    }

    delayView.setMaxValue(delay);
    if (selectedIndex == -1) {
      delayView.setDelays(new ConcreteTransitionDelays[0], 0.0D);
      return;
    }

    ConcreteTraceElement element;
    // a selected transition takes its successors from the preceding state
    int i = selectedIndex
        - (ConcreteTraceModel.isOddIndex(selectedIndex) ? 1 : 0);
    // Selected step 3 reads element 2, while step 4 reads element 4. When the cached horizon
    // already covers the bound, the stored transitions are reused and, for a selected transition,
    // its edges and delay are preselected; otherwise the engine is queried.
    if ((element = trace.getTraceElement(i)).getHorizon() >= delay) {
      delayView.setDelays(element.getTransitions(), element.getMaxDelay());
      if (ConcreteTraceModel.isOddIndex(selectedIndex)) {
        ConcreteTraceElement element1 = trace.getTraceElement(selectedIndex);
        delayView.selectEdges(element1.getEdges());
        delayView.selectValue(element1.getDelay());
      }
    } else {
      setLoading(true);
      // The bound is copied, so the reply is stored against the delay actually requested even if
      // delay changes before the reply arrives.
      final double requestedDelay = delay;
      engine.getConcreteSuccessor(traceSession.system, element.getTarget(), requestedDelay)
          .setCancelToken(refreshToken)
          .swingExceptionally(
              e -> {
                Main.errorDialog.handleThrowable(e);
                // Loading is reset on failure too, so the indicator does not stay on.
                setLoading(false);
              })
          .swingAccept(
              successor -> {
                // The cached element is replaced by the reply together with the bound it was
                // computed for.
                trace.updateElement(i, successor, requestedDelay);
                delayView.setDelays(successor.getTransitions(), successor.getMaxDelay());
                if (ConcreteTraceModel.isOddIndex(selectedIndex)) {
                  ConcreteTraceElement element2 = trace.getTraceElement(selectedIndex);
                  delayView.selectEdges(element2.getEdges());
                  delayView.selectValue(element2.getDelay());
                }
                setLoading(false);
              });
    }
  }

  /** Follows the selected trace step and refetches its successors. */
  public final void sync(int step) {
    selectedIndex = step;
    refreshSuccessors();
  }

  /** A random transition, within the delay bound, from the state of the selected step. */
  public final SwingFuture<RandomTransition> startRandomTransition(RandomSemantics semantics) {
    // Follows the same odd-index rule as refreshSuccessors, so step 5 draws from state 4.
    int i = selectedIndex - (ConcreteTraceModel.isOddIndex(selectedIndex) ? 1 : 0);
    return engine.getConcreteRandomTransition(traceSession.system, trace.getTraceElement(i).getTarget(), semantics, delay);
  }

  public final synchronized double getDelay() {
    return delay;
  }

  public final void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(propertyName, listener);
  }

  private void setTransitionText(String foo) {
    String oldValue = transitionText;
    transitionText = foo;
    // Listeners are registered by property name; each property fires with a fixed index, 0 here
    // and 2 for loading.
    changeSupport.fireIndexedPropertyChange(enabledTransitionTextProperty, 0, oldValue, foo);
  }

  private void setLoading(boolean foo) {
    boolean oldValue = loading;
    loading = foo;
    changeSupport.fireIndexedPropertyChange(loadingProperty, 2, oldValue, foo);
  }
}
