/*
 * Turns a symbolic trace into test code text by expanding the $(...) templates stored in the
 * system and on its locations and edges. The variable and clock lists of the system are mapped to
 * index maps by list position and handed to one TemplateEvaluator. toText appends the expanded
 * prefix, the per-transition properties and the postfix to a shared output buffer. Before each
 * expansion, the evaluator's error sink is pointed at the property being expanded, so its parse
 * problems land in the shared problems map under that property.
 */
package unnamed;

import com.talvitec.model.core2.Property;
import com.talvitec.model.io2.Problem;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicState;
import com.talvitec.model.system.symbolic.SymbolicTrace;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** 
 * Class that writes test code
 */
public final class TestCodeWriter {

    // ---------------------------------------------------------------------------------------------

    /**
     * Expands the $(...) expressions in the test code.
     */
    private final TemplateEvaluator evaluator;
    private TreeMap<String, Problem> problems;
    final Property systemProperty;
    StringBuilder output;

    final String testPrefix;
    final String testPostfix;

    // ---------------------------------------------------------------------------------------------
    // -- assemble
    // ---------------------------------------------------------------------------------------------

    // creates a test code writer for the given system
    public TestCodeWriter(final TalvitecSystem system, final String testPrefix, final String testPostfix,
            final TreeMap<String, Problem> problems) {
        // The public constructor delegates to this one and then attaches the caller's problems
        // map, which the evaluator later reports into.
        this(system, testPrefix, testPostfix);
        this.problems = problems;
    }

    private TestCodeWriter(final TalvitecSystem system, final String testPrefix, final String testPostfix) {
        final Map<String, Integer> variableIndices = new HashMap<>();
        final Map<String, Integer> clockIndices = new HashMap<>();
        // Each name maps to its position in the list, so the first variable has index 0; a
        // repeated name keeps its last position.
        int index = 0;
        for (final String name : system.getVariables())
            variableIndices.put(name, index++);
        index = 0;
        for (final String name : system.getClockNames())
            clockIndices.put(name, index++);
        this.evaluator = new TemplateEvaluator(variableIndices, clockIndices);
        // The system property is the error target for the prefix and postfix, which belong to no
        // location or edge.
        this.systemProperty = system.getDocument().getProperty("system");

        this.testPrefix = testPrefix;
        this.testPostfix = testPostfix;
    }

    // -- write to file

    // generates the test code of one trace, prefix and postfix are expanded in the initial state
    final String toText(final SymbolicState initial, final SymbolicTrace trace) {
        // A fresh buffer per call lets one writer produce several traces without mixing their
        // text.
        this.output = new StringBuilder();
        if (!this.testPrefix.isEmpty()) {
            // The prefix is expanded with no process, so only global names resolve in it.
            appendExpression(this.testPrefix, initial, this.systemProperty);
        }
        for (final SymbolicTransition transition : trace) {
            // Null edges mark the initial transition, which has no source to exit; only its target
            // locations' enter code is written.
            if (transition.getEdges() == null) {
                // initial transition: only the entered locations contribute
                for (final SystemLocation location : transition.getTarget().getLocations()) {
                    final Property enter = location.getLocation().getLocalProperty("testcodeEnter");
                    if (enter != null) {
                        appendProperty(enter, transition.getTarget(), location.getProcess());
                    }
                }
                continue;
            }
            // For each edge the order is exit code, edge code, enter code; the first two see the
            // source state, and the enter code sees the target state.
            for (final SystemEdgeSelect select : transition.getEdges()) {
                final Property exit = select.getEdge().getSource().getLocalProperty("testcodeExit");
                if (exit != null) {
                    appendProperty(exit, transition.getSource(), select.getProcess());
                }
                final Property code = select.getEdge().getLocalProperty("testcode");
                if (code != null) {
                    appendProperty(code, transition.getSource(), select.getProcess());
                }
                final Property enter = select.getEdge().getTarget().getLocalProperty("testcodeEnter");
                if (enter != null) {
                    appendProperty(enter, transition.getTarget(), select.getProcess());
                }
            }
        }
        if (!this.testPostfix.isEmpty()) {
            appendExpression(this.testPostfix, initial, this.systemProperty);
        }
        return this.output.toString();
    }

    final void appendExpression(final String testCode, final SymbolicState state, final Property property) {
        // Set before every expansion, so a problem is recorded against the property that produced
        // it.
        this.evaluator.setErrorSink(this.problems, property);
        final String result = this.evaluator.expand(testCode, state, null);
        // Each expanded block is followed by a blank line, including the last one.
        this.output.append(result).append("\n\n");
    }

    final void appendProperty(final Property source, final SymbolicState state,
            final com.talvitec.model.system.Process process) {
        this.evaluator.setErrorSink(this.problems, source);
        final String result = this.evaluator.expand(source.getValue().toString(), state, process);
        this.output.append(result).append("\n\n");
    }
}
