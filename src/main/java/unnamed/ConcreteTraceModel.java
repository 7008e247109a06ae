/*
 * Presents a concrete trace as a Swing list that alternates states and transitions: even rows are
 * states and odd rows are transitions, so n stored elements show as 2n-1 rows. Each stored element
 * carries a transition and its target state, and the first element contributes only its target, as
 * row 0. Changes go through resetTo, insertElement, setTrace and updateElement, which fire the
 * matching list events so listeners can follow the rows. All of these except setTrace first run
 * the beforeChange hook. Traces are loaded from and saved to JSON through a view model that is
 * interpreted against the system.
 */
package unnamed;

import com.talvitec.engine.ConcreteTraceElement;
import com.talvitec.engine.protocol.JsonMessageWriter;
import com.talvitec.engine.protocol.JsonParser;
import com.talvitec.engine.protocol.TAModelInterpreter;
import com.talvitec.engine.protocol.viewmodel.ConcreteTraceViewModel;
import com.talvitec.model.system.TraceItem;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteSuccessor;
import com.talvitec.model.system.concrete.ConcreteTrace;

import java.io.InputStream;
import java.io.OutputStream;

public class ConcreteTraceModel extends TraceListModel {

    /**
     * Backing list: element i's transition appears at row 2i-1 and its target state at row 2i.
     */
    ConcreteTrace trace = new ConcreteTrace();

    private final SwingEventDispatcher dispatcher;
    /**
     * Optional hook run before each change made by resetTo, insertElement and updateElement; when
     * it is null, nothing runs.
     */
    Runnable beforeChange;

    public ConcreteTraceModel(SwingEventDispatcher ed) {
        this.dispatcher = ed;
    }

    public final void resetTo(ConcreteTraceElement initialState) {
        runBeforeChange();
        int size = getSize();
        // Cleared before the removal event, so listeners that query the model during that event
        // see getSize() return 0, which matches the rows being removed.
        trace = null;
        if (size > 0) {
            fireIntervalRemoved(this, 0, size - 1);
        }
        trace = new ConcreteTrace();
        // With an initial state the list becomes a single row, that state at index 0.
        if (initialState != null) {
            trace.add(initialState);
            fireIntervalAdded(this, 0, 0);
        }
    }

    /**
     * Keeps every state up to and including the one at row pos, drops everything after it, then
     * appends elem so its transition and target become rows pos+1 and pos+2. Example: with 3
     * stored elements (5 rows) and pos 2, stored index 2 is removed, rows 3..4 are reported
     * removed, elem is appended, and rows 3..4 are reported added. Must run on the event dispatch
     * thread, and pos must be an existing even row.
     */
    protected final void insertElement(int pos, ConcreteTraceElement elem) {
        runBeforeChange();
        assert dispatcher.isEventDispatchThread();
        assert pos >= 0 : "pos cant be negative";
        assert pos < getSize() : "pos must be within range";
        assert isEvenIndex(pos) : "pos must be a state";

        // Drop all elements after the state at pos.
        int newElementSrc = pos / 2;
        int storedElementSrc = trace.size();
        int oldSize = getSize();

        // Nothing is removed when pos is already the last state.
        if (newElementSrc < storedElementSrc-1) {
            for (int i = storedElementSrc-1; i > newElementSrc; i--) {
                trace.remove(i);
            }
            fireIntervalRemoved(this, pos+1, oldSize-1);
        }

        ConcreteState src;
        if (isEvenIndex(pos)) {
            var item = getItemAt(pos);
            src = (ConcreteState) item;
        } else {
            assert pos - 1 >= 0;
            var item = getItemAt(pos-1);
            src = (ConcreteState) item;
        }
     
        var dst = elem.getTarget();
        // The new state's time is the source state's time plus the transition's delay, e.g. 4.0
        // plus 1.5 gives 5.5.
        dst.setTime(src.getTime() + elem.getDelay());
        trace.add(elem);

        assert isOddIndex(pos + 1) : (pos+1) + " is not a transition";
        assert isEvenIndex(pos + 2) : (pos + 2) + "is not a state";

        fireIntervalAdded(this, (pos+1), (pos+2));
    }

    /**
     * Replaces the whole trace without running beforeChange; the old rows are reported removed and
     * the new rows added, both counted with toListSize.
     */
    public final void setTrace(ConcreteTrace trace) {
        int oldSize = this.trace.size();
        int newSize = trace.size();
        this.trace = trace;
        if (oldSize > 0)
            fireIntervalRemoved(this, 0, toListSize(oldSize)-1);
        if (newSize > 0)
            fireIntervalAdded(this, 0, toListSize(newSize)-1);
    }

    /**
     * Row count for traceLen stored elements: 0 stays 0, otherwise 2n-1, e.g. 3 gives 5.
     */
    private static int toListSize(int traceLen) {
        if (traceLen == 0)
            return 0;
        else
            return (traceLen << 1) - 1;
    }

    @Override
    public int getSize() {
        // trace is null only while resetTo is firing its removal event.
        if (trace == null || trace.isEmpty())
            return 0;

        return toListSize(trace.size());
    }

    @Override
    public TraceItem getElementAt(int pos) {
        return getItemAt(pos);
    }

    /**
     * Even rows map to an element's target state and odd rows to the element itself; (pos+1)/2
     * sends rows 1 and 2 both to element 1.
     */
    private TraceItem getItemAt(int pos) {
        if (isEvenIndex(pos)) {
            return trace.get((pos+1)/2).getTarget();
        } else {
            return trace.get((pos+1)/2);
        }
    }

    /**
     * Element for a row: an odd row gives the transition shown there, and an even row gives the
     * element whose target is that state.
     */
    public final ConcreteTraceElement getTraceElement(int posIndex) {
        return trace.get((posIndex+1)/2);
    }

    /**
     * stateIndex/2 makes an odd row resolve to the state before that transition, e.g. row 3 gives
     * element 1's target.
     */
    public final ConcreteState getStateAt(int stateIndex) {
        return trace.get(stateIndex/2).getTarget();
    }

    @Override
    public final void loadTrace(TalvitecSystem model, InputStream is) {
        // Parse failures surface as RuntimeException, the class passed to the parser.
        var json = (ConcreteTraceViewModel) new JsonParser(is, RuntimeException.class).parse(ConcreteTraceViewModel.class);
        var trace = new TAModelInterpreter(model).interpretConcreteTrace(json);
        setTrace(trace);
    }

    @Override
    public final void saveTrace(OutputStream os) {
        var model = new ConcreteTraceViewModel(trace);
        var writer = new JsonMessageWriter(os);
        writer.write(model);
        writer.flush();
    }

    @Override
    public final String getFileExtension() {
        return "uctr";
    }

    /**
     * Two models are equal when they have the same row count and equal items row by row.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof ConcreteTraceModel otherTrace) {
            if (getSize() != otherTrace.getSize())
                return false;

            for (int i = 0; i < getSize(); i++) {
                var a = getItemAt(i);
                var b = otherTrace.getItemAt(i);
                if (!a.equals(b))
                    return false;
            }

            return true;

        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        var result = new StringBuilder("(ConcreteTransitionModel (");
        if (trace != null) {
            for (var elem : trace) {
                result.append(elem.toString()).append(", \n");
            }
        } else {
            result.append("null");
        }

        result.append("))");
        return result.toString();
    }

    /**
     * Refreshes an element's successor data in place and reports only that row as changed, so the
     * row count stays the same.
     */
    public final void updateElement(int idx, ConcreteSuccessor succ, double horizon) {
        runBeforeChange();
        var elem = getTraceElement(idx);
        elem.setTransitions(succ.getTransitions());
        elem.setMaxDelay(succ.getMaxDelay());
        elem.setHorizon(horizon);
        fireContentsChanged(this, idx, idx);
    }

    private void runBeforeChange() {
        if (beforeChange != null)
            beforeChange.run();
    }
}
