/*
 * Shows a symbolic trace as a Swing list that alternates states and transitions, so n trace
 * elements give 2n-1 entries. The constructors and setTrace replace the whole trace, setTransition
 * cuts it at a state and appends one step, and each change fires the matching interval events.
 * lastIndex limits which entries may be picked, and the trace is read and written in the XTR text
 * format.
 */
package unnamed;

import com.talvitec.engine.Engine;
import com.talvitec.engine.Parser;
import com.talvitec.engine.SwingFuture;
import com.talvitec.model.system.TraceItem;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicState;
import com.talvitec.model.system.symbolic.SymbolicTrace;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

public class SymbolicTraceListModel extends TraceListModel { 
    private int lastIndex;
    private SymbolicTrace trace;
    CoverageTracker sink = null;

    public SymbolicTraceListModel(SymbolicTrace trace) { 
        this.trace = trace;
        if (trace != null) {
            // With cycle c, lastIndex is 2*(size-c)-1; e.g. size 5 and cycle 0 give 9, one past
            // the last entry 8, so only entry 8 is selectable.
            this.lastIndex = 2 * (trace.size() - trace.cycle) - 1;
        }
    }

    public SymbolicTraceListModel() {
        this(null);
    }

    /**
     * Cuts the trace after the state at index i and appends the given transition.
     */
    public final void setTransition(int i, SymbolicTransition transition) {
        assert i >= 0;
        assert i < getSize();
        assert isEvenIndex(i);
        // Entry i is the target of element n. E.g. m=4 (7 entries) and i=2 give n=1: elements 3
        // and 2 go, entries 3..6 are reported removed, then the appended transition becomes
        // entries 3..4.
        int n = i/2, m = trace.size();
        if (n < m - 1) {
            for (int j = m-1; j > n;)
                trace.remove(j--);
            fireIntervalRemoved(this, 2*n+1, 2*m-2);
        }
        trace.add(transition); 
        // One past the last entry, so only the new final state is selectable.
        lastIndex = 2*trace.size()-1;
        fireIntervalAdded(this, 2*n+1, 2*trace.size()-2);
    }

    /** Preload a trace. */
    public final void setTrace(SymbolicTrace trace) {
        int n = (this.trace != null ? this.trace.size() : 0);
        int m = (trace != null ? trace.size() : 0);
        this.trace = trace;
        this.lastIndex = 2*(this.trace.size() - this.trace.cycle) - 1;
        // Old entries are reported removed before the new ones are added, both counted from entry
        // 0.
        if (n>0)
            fireIntervalRemoved(this, 0, 2*n-2);
        if (m>0)
            fireIntervalAdded(this, 0, 2*m-2);
    }

    @Override
    public final int getLastIndex() { return lastIndex; }

    @Override
    public final boolean isSelectable(int index) { return (index >= lastIndex || index==getSize()-1); }

    @Override
    public int getSize() { return (trace == null || trace.isEmpty() ? 0 : 2*trace.size()-1); }

    public final TraceItem getItem(int i) {
        // Even entry i is the target of element i/2, so entry 0 is the initial state; odd entry i
        // is the transition element i/2+1.
        return (isEvenIndex(i) ? ((SymbolicTransition)trace.get(i/2)).getTarget() : trace.get(i/2+1) );
    }

    public final SymbolicTransition getTransition(int i) {
        // A state maps to the transition that led to it, so entries 2k-1 and 2k both give element
        // k.
        return (isEvenIndex(i) ? (SymbolicTransition)trace.get(i/2) : (SymbolicTransition)trace.get(i/2+1) );
    }

    @Override
    public final void loadTrace(TalvitecSystem system, InputStream in) {
        setTrace( (new Parser(new BufferedInputStream(in))).parseXTRTrace(system) );
    }

    @Override
    public final void saveTrace(OutputStream out) {
        BufferedWriter w;
        try { 
            w = new BufferedWriter(new OutputStreamWriter(out,StandardCharsets.UTF_8)); 
            // The first element gives only its target, the initial state; each later element is
            // written as a transition, and "." ends the trace.
            Iterator<?> iterator = trace.iterator();
            ((SymbolicTransition) iterator.next()).getTarget().writeXTRFormat(w);
            while (iterator.hasNext())
                ((SymbolicTransition) iterator.next()).writeXTRFormat(w);
            w.write(".\n"); 
            w.close();
        } catch (Throwable e) {
            // passed on unchecked to the caller
            throw rethrow(e);
        }
    }

    @Override
    public final String getFileExtension() {
        return "xtr";
    }

    @Override
    public boolean equals(Object other) {
        // Compare types
        if ( !(other instanceof SymbolicTraceListModel) ) return false;
        
        // Compare each item    
        SymbolicTraceListModel x = (SymbolicTraceListModel)other;
        if (x.getSize()!=getSize()) return false;
        for (int i=0; i<getSize(); i++) {
            if (!getItem(i).equals(x.getItem(i)))
                return false;
        }
        
        return true;
    }

    static SwingFuture<List<SymbolicTransition>> fetchTransitions(TalvitecSystem system,Engine engine,SymbolicState state) {
        return engine.getTransitions(system, state);
    }

    @Override
    public TraceItem getElementAt(int i) {
        return getItem(i);
    }

    /**
     * The cast to T is erased, so a checked exception such as an IOException leaves saveTrace
     * unchanged; the RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
