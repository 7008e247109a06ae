/*
 * Receives engine callbacks for a query and keeps only the resulting traces, ignoring all
 * progress, info and text notifications. A symbolic trace is stored as is. A concrete trace is
 * printed element by element to standard output before being stored. The coverage field is filled
 * in by the caller and only read by toString.
 */
package unnamed;

import com.talvitec.engine.ConcreteTraceElement;
import com.talvitec.engine.QueryFeedback;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.system.concrete.ConcreteTrace;
import com.talvitec.model.system.symbolic.SymbolicTrace;

//! collects the trace reported by the engine for a query.
public final class TraceCollector implements QueryFeedback {

    /**
     * Assigned by the caller after the query; toString requires it to be set.
     */
    CoverageTracker coverage;
    /**
     * Remains null if the engine never reports a symbolic trace, which the caller treats as an
     * error.
     */
    SymbolicTrace symbolicTrace;
    private ConcreteTrace concreteTrace;

    public final void setProgressAvail(final boolean avail) {
        // progress bar is not shown.
    }

    public final void setProgress(
            final int t,
            final long v,
            final long vt,
            final long g,
            final long p1,
            final long p2,
            final long p3,
            final long p4,
            final long p5,
            final long p6) {
        // progress is not shown.
    }

    public final void setSystemInfo(final long processes, final long states, final long transitions) {
        // we do not care about system info.
    }

    public final void setLength(final int length) {
        // not used.
    }

    public final void setCurrent(final int current) {
        // not used.
    }

    public final void setTrace(
            final char quality,
            final String prefix,
            final SymbolicTrace trace,
            final QueryResult result) {
        // A later call replaces the stored trace, so one collector serves one query.
        this.symbolicTrace = trace;
    }

    public final void setTrace(
            final char quality,
            final String prefix,
            final ConcreteTrace trace,
            final QueryResult result) {
        // The header holds the quality flag and prefix, followed by one index line and one edge
        // line per element.
        String str = "trace: " + quality + " " + prefix + "\n";
        System.out.print(str);
        for (int i = 0; i < trace.size(); i++) {
            final ConcreteTraceElement trans = (ConcreteTraceElement) trace.get(i);
            str = "trans: " + i + "\n";
            System.out.print(str);
            if (trans.getTarget() != null) {
                trans.getTarget().traceFormat();
            }
            // An element without edges is printed as "Edge null" instead of its formatted text.
            if (trans.getEdges() == null) {
                str = "Edge null\n";
                System.out.print(str);
            } else {
                str = "trans: " + trans.traceFormat() + "\n";
                System.out.print(str);
            }
        }
        this.concreteTrace = trace;
    }

    public final void setFeedback(final String feedback) {
        // feedback messages are ignored.
    }

    public final void appendText(final String text) {
        // text is ignored.
    }

    public final void setResultText(final String text) {
        // result text is ignored.
    }

    @Override
    public final String toString() {
        // For example, 3 covered edges out of 10 gives "Trace coverage: 3/10".
        return "Trace coverage: " + this.coverage.edgeCoveredCount + "/" + this.coverage.edgeCoverage.length;
    }
}
