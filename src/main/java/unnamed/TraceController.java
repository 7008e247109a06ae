/*
 * Drives the concrete trace from engine results: begin builds the first element from the system's
 * initial state and resets the trace, and advance takes a transition from a state and inserts the
 * resulting element. Engine calls run asynchronously, and trace changes are made on the Swing
 * event thread through the dispatcher or the future's swing callbacks. advance first widens the
 * source element's horizon when the requested delay reaches beyond it.
 */
package unnamed;

import com.talvitec.engine.CancellableToken;
import com.talvitec.engine.ConcreteTraceElement;
import com.talvitec.engine.EngineInterface;
import com.talvitec.engine.SwingFuture;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteSuccessor;

public class TraceController {

    final ConcreteTraceModel trace;
    final EngineInterface engine;
    private final SwingEventDispatcher dispatcher;
    TalvitecSystem system;

    public TraceController(ConcreteTraceModel trace, EngineInterface engine) {
        this(trace, engine, SwingEventDispatcher.INSTANCE);
    }

    private TraceController(ConcreteTraceModel trace, EngineInterface engine, SwingEventDispatcher dispatcher) {
        this.trace = trace;
        this.engine = engine;
        this.dispatcher = dispatcher;
    }

    public final SwingFuture<ConcreteTraceElement> begin(TalvitecSystem system) {
        this.system = system;
        var result = new SwingFuture<ConcreteTraceElement>();
        // Without a system the trace is emptied and the future completes with null.
        if (system == null) {
            trace.resetTo(null);
            result.complete(null);
            return result;
        }
        // Successors are computed with a horizon of 10.0. The inner join blocks this async step
        // until the successor arrives, so the returned future yields the element, while the trace
        // reset is queued on the event thread.
        return engine.getConcreteInitialState(system).thenApplyAsync((initState) -> engine.getConcreteSuccessor(system, initState, 10.0).thenApplyAsync((succ) -> {
            var e = new ConcreteTraceElement(0.0, new SystemEdgeSelect[0], initState, succ.getState(), succ.getTransitions(), succ.getGanttChart(), succ.getMaxDelay());
            dispatcher.invokeLater(() -> {
                trace.resetTo(e);
            });
            return e;
        }).join());
    }

    final static boolean $assertionsOff = !TraceController.class.desiredAssertionStatus();

    public final SwingFuture<ConcreteState> advance(int pos, SystemEdgeSelect[] transition, double delay, CancellableToken cancellation) {
        // Checked only when assertions are enabled for this class.
        if (!$assertionsOff && (pos < 0 || pos >= trace.getSize())) {
            throw new AssertionError("Tried to apply a transition to an element not in the trace");
        }

        var old = trace.getTraceElement(pos);
        // The horizon is one past the delay, rounded up: delay 2.3 needs 4.0, and delay 3 also
        // needs 4.0.
        var requiredHorizon = Math.ceil(delay + 1d);
        if (old.getHorizon() < requiredHorizon) {
            var f = engine.getConcreteSuccessor(system, trace.getStateAt(pos), requiredHorizon).setCancelToken(cancellation);
            return f.thenApplyAsync(succ -> {
                // The element's successor data is refreshed on the event thread, and then the
                // transition is applied and awaited.
                f.swingRun(() -> {
                    old.setHorizon(requiredHorizon);
                    old.setTransitions(succ.getTransitions());
                    old.setMaxDelay(succ.getMaxDelay());

                });
                return applyTransition(pos, transition, delay, cancellation).join();
            });
        }

        return applyTransition(pos, transition, delay, cancellation);
    }

    private SwingFuture<ConcreteState> applyTransition(int pos, SystemEdgeSelect[] edge, double delay, CancellableToken cancellation) {
        // The horizon of 10.0 here matches the cap of 10 applied below to the new element's max
        // delay.
        var f = engine.getConcreteSuccessor(system, trace.getStateAt(pos), edge, delay, 10.0).setCancelToken(cancellation);
        f.swingAccept(succ -> {
            // Create new element
            var newElem = new ConcreteTraceElement(
                    delay,
                    edge,
                    trace.getStateAt(pos),
                    succ.getState(),
                    succ.getTransitions(),
                    succ.getGanttChart(),
                    Math.min(10, succ.getMaxDelay())
            );

            // An odd row is a transition, so the insert starts from the state just before it.
            int insertPos = trace.isOddIndex(pos) ? pos - 1 : pos;
            trace.insertElement(insertPos, newElem);
        });
        // The returned future gives the successor state.
        return f.thenApply(ConcreteSuccessor::getState);
    }
}
