package unnamed;

import com.talvitec.engine.Engine;
import com.talvitec.engine.EngineInterface;
import com.talvitec.engine.QueryFeedback;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.system.concrete.ConcreteTrace;
import com.talvitec.model.system.symbolic.SymbolicTrace;

import java.util.concurrent.TimeUnit;

/**
 * Accumulates engine feedback lines for a single query.
 *
 * <p>Every message-bearing callback (feedback, result text, appended text and trace summaries) is collected
 * into a single text, and the engine-reported peak memory is tracked for a resource summary. Received traces
 * are marked read-only and stored in the query result.
 *
 * <p>It also acts as an abort handle: when an {@linkplain #abort abort} is requested it remembers the reason
 * and cancels the engine, and every subsequent {@linkplain #setProgress progress} callback cancels the engine
 * again. The optional time and memory limits are checked on each progress callback and trigger an abort when
 * exceeded.
 */
final class QueryFeedbackCollector implements QueryFeedback {

    final StringBuilder text = new StringBuilder();
    private final EngineInterface engine;
    private final Integer timeLimitSeconds;
    private final Integer memoryLimitMb;

    /** Start of the measured time; the time limit is measured from here. */
    volatile long startNanos = System.nanoTime();
    /**
     * Tracks the largest rss seen, in the engine's units of 1/1024 MB, e.g. 2097152 >> 10 = 2048
     * MB.
     */
    private volatile long peakEngineMemory;

    /** Non-null once an abort has been requested; carries the human-readable reason. */
    volatile String abortReason;

    QueryFeedbackCollector(EngineInterface engine, Integer timeLimitSeconds, Integer memoryLimitMb) {
        this.engine = engine;
        this.timeLimitSeconds = timeLimitSeconds;
        this.memoryLimitMb = memoryLimitMb;
    }

    /** Milliseconds elapsed since the query started. */
    final long elapsedMillis() {
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
    }

    /**
     * Summary including the engine-reported peak memory, or just the elapsed time when no memory was
     * reported.
     */
    final String summaryWithPeak() {
        // elapsedMillis() / 1000.0 gives seconds, e.g. 1500 ms becomes 1.5 before formatting.
        String summary = NumberFormatter.format(elapsedMillis() / 1000.0) + " s";
        if (peakEngineMemory > 0) {
            summary = summary + ", engine memory peak " + (peakEngineMemory >> 10) + " MB";
        }
        return summary;
    }

    /**
     * Compact summary (elapsed time plus peak memory when reported). Shows just the time when no memory was
     * reported.
     */
    final String summary() {
        String summary = NumberFormatter.format(elapsedMillis() / 1000.0) + " s";
        if (peakEngineMemory > 0) {
            summary = summary + ", " + (peakEngineMemory >> 10) + " MB";
        }
        return summary;
    }

    /**
     * Requests cancellation of the query for the given human-readable reason. Idempotent: only the first
     * reason is kept.
     */
    final synchronized void abort(String reason) {
        // Synchronized with the null check, so concurrent calls keep only the first reason and
        // cancel the engine once here.
        if (abortReason != null) {
            return;
        }
        abortReason = reason;
        cancelEngine();
    }

    private void cancelEngine() {
        // An engine that is not an Engine cannot be cancelled, so the abort only records its
        // reason.
        if (engine instanceof Engine e) {
            e.cancel();
        }
    }

    private void appendLine(String message) {
        // Null and blank messages are dropped; every kept message is stripped and ends with
        // exactly one newline.
        if (message != null && !message.isBlank()) {
            text.append(message.strip()).append("\n");
        }
    }

    @Override
    public final void setFeedback(String message) {
        appendLine(message);
    }

    @Override
    public final void setResultText(String message) {
        appendLine(message);
    }

    @Override
    public final void appendText(String message) {
        appendLine(message);
    }

    @Override
    public final void setProgressAvail(boolean available) { // unused
    }

    @Override
    public final void setProgress(int progress, long vm, long rss, long states, long trans, long timeMs, long cpuMs, long iter, long loops, long paused) {
        // Updated before the abort check, so the peak keeps growing while a cancelled engine winds
        // down.
        if (rss > peakEngineMemory) {
            peakEngineMemory = rss;
        }

        // An abort was requested: keep cancelling the engine until it stops.
        if (abortReason != null) {
            // Limits are skipped after an abort; abort() would ignore a second reason anyway.
            cancelEngine();
            return;
        }

        // Enforce the optional limits against engine-reported progress and cancel when one is exceeded.
        if (memoryLimitMb != null && rss > (long) memoryLimitMb << 10) {
            abort("exceeded the memory limit of " + memoryLimitMb + " MB");
        } else if (timeLimitSeconds != null && elapsedMillis() > (long) timeLimitSeconds * 1000) {
            abort("exceeded the time limit of " + timeLimitSeconds + " s");
        }
    }

    @Override
    public final void setSystemInfo(long p, long q, long r) { // unused
    }

    @Override
    public final void setLength(int p) { // unused
    }

    @Override
    public final void setCurrent(int p) { // unused
    }

    @Override
    public final void setTrace(char type, String summary, SymbolicTrace trace, QueryResult setThis) {
        appendLine(summary);
        if (trace != null) {
            // The trace is made read-only before the result holds it.
            trace.markReadonly();
            setThis.setSymbolicTrace(trace);
        }
    }

    @Override
    public final void setTrace(char type, String summary, ConcreteTrace trace, QueryResult result) {
        appendLine(summary);
        if (trace != null) {
            trace.markReadonly();
            result.setConcreteTrace(trace);
        }
    }
}
