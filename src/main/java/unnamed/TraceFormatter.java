package unnamed;

import com.talvitec.engine.ConcreteTraceElement;
import com.talvitec.model.core2.Data2D;
import com.talvitec.model.core2.DataSet2D;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteTrace;
import com.talvitec.model.system.symbolic.SymbolicState;
import com.talvitec.model.system.symbolic.SymbolicTrace;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/**
 * Renders traces, plots and query results into concise, readable text for the language model.
 */
final class TraceFormatter {

    /**
     * A multi-line overview of a query's result: which traces and plots exist and how to fetch them.
     */
    static String formatQueryTrace(QueryResult result, int queryIndex) {
        StringBuilder res = new StringBuilder();

        result.getSymbolicTrace().ifPresent(trace -> {
            // The first element is the initial state, so a trace of n elements has n-1
            // transitions. The max turns an empty trace into 0 rather than -1.
            res.append("symbolic trace: ").append(Math.max(trace.size() - 1, 0)).append(" transitions");
            int loop = findLoopStart(trace);
            if (loop >= 0) {
                res.append(", loops back to step ").append(loop);
            }
            res.append(" -> getQueryTrace(").append(queryIndex).append(")\n");
        });
        result.getConcreteTrace().ifPresent(trace -> {
            res.append("concrete trace: ").append(trace.size()).append(" steps");
            // An empty concrete trace has no last step, so no end time is shown.
            ConcreteState end = trace.isEmpty() ? null : trace.get(trace.size() - 1).getTarget();
            if (end != null) {
                res.append(", ending at time ").append(formatNumber(end.getTime()));
            }
            res.append(" -> getQueryTrace(").append(queryIndex).append(")\n");
        });
        List<DataSet2D> plots = result.getPlots();
        for (int i = 0; i < plots.size(); i++) {
            DataSet2D plot = plots.get(i);
            StringJoiner series = new StringJoiner(", ");
            for (Data2D data : plot) {
                series.add("\"" + data.getTitle() + "\" (" + collectPoints(data).size() + " points)");
            }
            res.append("plot ").append(i).append(": \"").append(plot.getTitle()).append("\" x=")
                    .append(plot.getXLabel()).append(" y=").append(plot.getYLabel())
                    .append(", series: ").append(series).append(" -> getQueryPlot(")
                    .append(queryIndex).append(", ").append(i).append(")\n");
        }
        return res.toString();
    }

    /**
     * A symbolic trace in steps: the initial state followed by the transitions taken, each with
     * its locations, discrete variable values and the clock constraints the symbolic state
     * describes. Variables and constraints with `#`-prefixed names are omitted.
     *
     * @param fromStep first step to show (0 for the initial state)
     * @param maxSteps maximal number of steps to show, lets a large trace be read in portions
     */
    static String formatSymbolicTrace(SymbolicTrace trace, TalvitecSystem system, int fromStep, int maxSteps) {
        StringBuilder res = new StringBuilder("Symbolic trace");
        int loop = findLoopStart(trace);
        if (loop >= 0) {
            res.append(" (infinite: after the last step it loops back to step ").append(loop).append(")");
        }
        res.append(":\n");
        // The end is clamped to the trace size. A fromStep past the end leaves the loop empty, and
        // describeStepRange then reports that no steps were shown.
        int end = Math.min(trace.size(), fromStep + maxSteps);
        for (int i = fromStep; i < end; i++) {
            SymbolicTransition step = trace.get(i);
            res.append("[").append(i).append("] ");
            if (i == loop) {
                res.append("(cycle start) ");
            }
            // Only the initial element has no source state.
            res.append(step.getSource() == null ? "initial state" : step.getTransitionDescription()).append("\n");

            SymbolicState state = step.getTarget();
            res.append("    locations: ").append(state.traceFormat()).append("\n");
            res.append("    variables: ").append(formatVariables(state.getVariableValues(), system)).append("\n");
            ArrayList<String> constraints = new ArrayList<>();
            // With no polyhedron the clock line shows "-".
            if (state.getPolyhedron() != null) {
                state.getPolyhedron().getSufficientConstraints(constraints);
            }
            // This drops constraints that mention a `#` name, either as the first operand or after
            // a space.
            constraints.removeIf(cstr -> cstr.startsWith("#") || cstr.contains(" #"));
            res.append("    clocks: ").append(constraints.isEmpty() ? "-" : String.join(", ", constraints)).append("\n");
        }
        return res.append(describeStepRange(fromStep, end, trace.size())).toString();
    }

    /**
     * The variable values of a symbolic state by name; without a system they are named by index,
     * with one `#`-prefixed names are skipped.
     */
    private static String formatVariables(int[] values, TalvitecSystem system) {
        StringJoiner joiner = new StringJoiner(", ");
        for (int i = 0; i < values.length; i++) {
            // Only indices below the system's variable count get real names; the rest, or all of
            // them without a system, are named "#" plus the index.
            String name = system != null && i < system.getNoOfVariables() ? system.getVariableName(i) : "#" + i;
            // Without a system every value is shown, including the "#i" ones. With a system, all
            // `#` names are skipped, including those fallbacks.
            if (system == null || !name.startsWith("#")) {
                joiner.add(name + "=" + values[i]);
            }
        }
        return joiner.length() == 0 ? "-" : joiner.toString();
    }

    /**
     * The step an infinite trace loops back to, at index {@code size - 1 - cycle}, or -1 if the
     * trace has no cycle.
     */
    private static int findLoopStart(SymbolicTrace trace) {
        // cycle is counted back from the last step: with size 10 and cycle 3 the trace loops back
        // to step 6. A cycle of 0 or less means no loop.
        return trace.cycle > 0 ? trace.size() - 1 - trace.cycle : -1;
    }

    /**
     * A concrete trace in steps: per step the transition taken to reach it, the time, the
     * locations and all variable values.
     *
     * @param fromStep first step to show (0 for the initial state)
     * @param maxSteps maximal number of steps to show, lets a large trace be read in portions
     */
    static String formatConcreteTrace(ConcreteTrace trace, TalvitecSystem system, int fromStep, int maxSteps) {
        StringBuilder res = new StringBuilder("Concrete trace:\n");
        int end = Math.min(trace.size(), fromStep + maxSteps);
        for (int i = fromStep; i < end; i++) {
            ConcreteTraceElement step = trace.get(i);
            res.append("[").append(i).append("] ").append(step.getTransitionDescription()).append("\n");
            ConcreteState state = step.getTarget();
            if (state != null) {
                res.append("    time: ").append(formatNumber(state.getTime())).append("\n");
                res.append("    locations: ").append(state.traceFormat()).append("\n");
                // This holds the same builder as res, so the joined values appended after the
                // loops land on this line.
                StringBuilder values = res.append("    values: ");
                StringJoiner joiner = new StringJoiner(", ");
                int index = 0;
                // get the name of the variable according to where it is placed in the array
                List<String> dataNames = new ArrayList<>();
                // One index runs through the integer, floating-point and clock values in turn.
                // Names must therefore come in that order: variables, then clocks. Without a
                // system the list stays empty and every value is shown under "#" plus its index.
                if (system != null) {
                    dataNames.addAll(system.getVariables());
                    dataNames.addAll(system.getClockNames());
                }
                for (int var : state.getVars()) {
                    appendVariable(joiner, dataNames, index++, Integer.toString(var));
                }
                for (double var : state.getFPVars()) {
                    appendVariable(joiner, dataNames, index++, formatNumber(var));
                }
                for (double clock : state.getClocks()) {
                    appendVariable(joiner, dataNames, index++, formatNumber(clock));
                }
                values.append(joiner.length() == 0 ? "-" : joiner.toString()).append("\n");
            }
        }
        return res.append(describeStepRange(fromStep, end, trace.size())).toString();
    }

    /** Appends a value under its name, skipping `#`-prefixed names when names are known. */
    private static void appendVariable(StringJoiner values, List<String> dataNames, int index, String value) {
        String name = index < dataNames.size() ? dataNames.get(index) : "#" + index;
        // Fallback "#" names are kept only when no names are known at all.
        if (!dataNames.isEmpty() && name.startsWith("#")) {
            return; // internal variable
        }
        values.add(name + "=" + value);
    }

    /** A plot's title, axes, comments and per series its type, range and data points. */
    static String formatPlot(DataSet2D plot) {
        StringBuilder res = new StringBuilder();
        res.append("Plot \"").append(plot.getTitle()).append("\" x=").append(plot.getXLabel())
                .append(" y=").append(plot.getYLabel()).append("\n");
        for (String comment : plot.getComments()) {
            res.append("  ").append(comment).append("\n");
        }
        for (Data2D data : plot) {
            List<Point2D.Double> points = collectPoints(data);
            res.append("series \"").append(data.getTitle()).append("\" (type ").append(data.getType()).append("): ")
                    .append(points.size()).append(" points");
            // The infinities are starting values for the scan; the range is printed only when
            // there is at least one point.
            if (!points.isEmpty()) {
                double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
                double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
                for (Point2D.Double p : points) {
                    minX = Math.min(minX, p.x);
                    maxX = Math.max(maxX, p.x);
                    minY = Math.min(minY, p.y);
                    maxY = Math.max(maxY, p.y);
                }
                res.append(", x in [").append(formatNumber(minX)).append(", ").append(formatNumber(maxX))
                        .append("], y in [").append(formatNumber(minY)).append(", ").append(formatNumber(maxY)).append("]");
            }
            // The points line is written even for an empty series, which leaves it blank.
            res.append("\n  ");
            StringJoiner joiner = new StringJoiner(" ");
            for (Point2D.Double p : points) {
                joiner.add("(" + formatNumber(p.x) + "," + formatNumber(p.y) + ")");
            }
            res.append(joiner).append("\n");
        }
        return res.toString();
    }

    /** States which steps a trace output covers and how to request the rest of the trace. */
    private static String describeStepRange(int fromStep, int end, int total) {
        if (end <= fromStep) {
            return "no steps from " + fromStep + "; the trace has " + total + " steps (0-" + (total - 1) + ")\n";
        }
        // end is exclusive. With fromStep 0, end 30 and total 45 this gives "steps 0-29 of 45
        // (0-44); call again with fromStep=30".
        String res = "steps " + fromStep + "-" + (end - 1) + " of " + total + " (0-" + (total - 1) + ")";
        if (end < total) {
            res += "; call again with fromStep=" + end + " for more";
        }
        return res + "\n";
    }

    /** The data points of a {@link Data2D} as a list. */
    private static List<Point2D.Double> collectPoints(Data2D data) {
        List<Point2D.Double> res = new ArrayList<>();
        // Copying the points into a list lets callers count them and scan them more than once.
        for (Point2D.Double p : data) {
            res.add(p);
        }
        return res;
    }

    /** A compact number rendering: integers without a decimal point, others rounded to six
     * significant digits, in plain notation unless very small. */
    static String formatNumber(double value) {
        // NaN and the infinities are left in Java's own rendering.
        if (!Double.isFinite(value)) {
            return Double.toString(value);
        }
        // Whole numbers print without a decimal point: 3.0 gives "3". The 1e15 bound keeps the
        // long cast in range; larger whole numbers take the rounding path below.
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return Long.toString((long) value);
        }
        // Rounds the exact binary value to six significant digits. 3.14159265 gives 3.14159, and
        // 0.1 gives "0.1" once trailing zeros are stripped.
        java.math.BigDecimal decimal = new java.math.BigDecimal(value)
                .round(new java.math.MathContext(6)).stripTrailingZeros();
        // toPlainString avoids exponents for large values: 123456789.5 gives "123457000". Below
        // 1e-4, toString is used, which gives exponent form for very small values such as 1.5E-7.
        return Math.abs(value) < 1e-4 ? decimal.toString() : decimal.toPlainString();
    }
}
