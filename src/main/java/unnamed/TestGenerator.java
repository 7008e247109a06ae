package unnamed;

import com.talvitec.engine.EngineInterface;
import com.talvitec.engine.EngineException;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.io2.Problem;
import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicTrace;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JOptionPane;

/**
 * Test generator: runs queries and generates test cases
 */
@TypeAliases(names = {"queryCombo", "queryOrderCombo", "queryTraceCombo", "depthText",
        "depthOrderCombo", "depthTraceCombo", "procCombo", "edgeCombo","edgeOrderCombo","edgeTraceCombo", "traces", "covStatistics"})
public final class TestGenerator {
    // reference to main window
    private final MainWindow context;

    // the system or template being tested.
    private ObservableRepository<TalvitecSystem> systemProvider;
    // parent component for the message dialogs.
    private final TestCasePanel owner;

    // coverage accumulated over all queries.
    CoverageTracker coverage;
    // Keyed by property XPath. TemplateEvaluator keeps only the first problem per key.
    private final TreeMap<String, Problem> problems = new TreeMap<>();
    private String testPrefix;
    private String testPostfix;
    private String fileExtension;
    private String fileNamePrefix;

    // a helper for engines.
    private final EditorContext engineProvider;

    // used to remove temporary variables from the traces.
    final VariableIndexTracker variableTracker = new VariableIndexTracker();

    // -- public ---------------------------------------------------------------

    public TestGenerator(final MainWindow context,
            final ObservableRepository<TalvitecSystem> systemProvider, final TestCasePanel owner) {
        this.context = context;
        this.owner = owner;

        this.engineProvider = new EditorContext(context);
        this.setSystem(systemProvider);
    }

    // set the system to be tested (system by itself or using template-tests).
    public final void setSystem(final ObservableRepository<TalvitecSystem> systemProvider) {
        this.systemProvider = systemProvider;

        // A new tracker per system drops coverage from any earlier system. Every later query adds
        // its trace to this one.
        this.coverage = new CoverageTracker(this.systemProvider, true);
        this.coverage.visible = true;
    }

    // run a single query, store trace and coverage, return (test code) text
    final QueryOutcome runQuery(final Query query, final EngineSettings settings) {
        try {
            // trace and feedback collector
            final TraceCollector fb = new TraceCollector();

            // run query
            final EngineInterface engine = this.engineProvider.getEngine();

            // collect warnings from loading system
            ArrayList<Problem> loadProblems;

            final TalvitecSystem sys = this.systemProvider.get();            // the system
            final Document doc = sys.getDocument(); // the document

            // load the analyzer (process system file)
            loadProblems = new ArrayList<>();
            TalvitecSystem system = engine.getSystem(doc, loadProblems).join();

            // check for errors
            for (final Problem p : loadProblems) {
                // Only warnings are tolerated. The first other problem shows a dialog and ends the
                // query before options or the query reach the engine.
                if (!"warning".equals(p.getType())) {
                    JOptionPane.showMessageDialog(
                            this.owner,
                            "Error!\n\n" + p.getMessage());
                    return new QueryOutcome(query, "Error... " + p.getMessage());
                }
            }

            // apply the engine option settings
            engine.setOptionSettings(settings).join();

            // execute query
            final QueryResult result = engine.query(system, query, fb).join();

            // interpret result
            if (result.getResult() == 'T') {
                // should have a trace, get update test coverage
                final CoverageTracker currentCoverage = new CoverageTracker(this.systemProvider);
                // currentCoverage counts only this trace, while this.coverage keeps the total over
                // all queries.
                fb.coverage = currentCoverage;
                if (fb.symbolicTrace == null) {
                    throw new Exception("Query did not return any trace, is diagnostic trace enabled?");
                }
                for (final SymbolicTransition trans : fb.symbolicTrace) {
                    // Registered monitor variables are stripped from each transition before it is
                    // counted or kept. That keeps them out of coverage and out of the generated
                    // code.
                    this.variableTracker.removeUnnecessaryVariable(system, trans);
                    this.coverage.addTransition(trans);
                    currentCoverage.addTransition(trans);
                }

                return new QueryOutcome(query, fb);
            } else if (result.getResult() == 'E') {
                return new QueryOutcome(query, "Error... " + result.getException().getMessage());
            } else if (result.getResult() == 'F') {
                return new QueryOutcome(query, "Property is not satisfied.");
            } else {
                return new QueryOutcome(query, "Not verified... " + result);
            }
        } catch (final EngineException ex) {
            // The message is matched exactly. Only this case gets the hint dialog, and the message
            // is still returned as the outcome text.
            if ("Cannot generate trace.".equals(ex.getMessage())) {
                JOptionPane.showMessageDialog(
                        this.owner,
                        "Cannot generate trace.\n\nMake sure __reach__ and __single__ are not meta variables.");
            }
            final QueryOutcome outcome = new QueryOutcome(query, ex.getMessage());
            ex.printStackTrace();
            return outcome;
        } catch (final Exception ex) {
            final QueryOutcome outcome = new QueryOutcome(query, ex.getMessage());
            ex.printStackTrace();
            return outcome;
        }
    }

    // -- random generation ----------------------------------------------------

    // run random generation query with the given depth, return test case texts
    // (of successful queries).
    public final ArrayList<QueryOutcome> runDepthQueries(final int depth, final EngineSettings settings) {
        // -- prepare a query to reach given depth of search
        // system to be tested
        final TalvitecSystem sys = this.systemProvider.get();
        final ArrayList<QueryOutcome> outcomes = new ArrayList<>();

        // append update of __reach__ to assignment
        final Property declaration = sys.getDocument().getProperty("declaration");
        final String original = declaration.getValue().toString();
        // modify declarations
        declaration.setValue(original + "\nafter_update { ++__reach__ }");
        // add the missing variable
        declareMonitorVariables(declaration);

        // iterate until complete coverage reached or no more test outcomes
        int previousCoverage = -1;
        // Generate query: verify reach __reach__ of depth.
        final String queryText = "E<> __reach__ == " + depth;
        final Query query = new Query(queryText, "random depth " + depth);
        // Stops when a query covers no new edge or the tracker reports finished. The -1 start
        // differs from any non-negative count, so at least one query runs.
        while (previousCoverage != this.coverage.edgeCoveredCount
                && !this.coverage.finished) {
            previousCoverage = this.coverage.edgeCoveredCount;
            outcomes.add(runQuery(query, settings));
        }
        // revert changed declaration
        sys.getDocument().setProperty("declaration", original);

        return outcomes;
    }

    // add declaration of missing monitor variables to declarations
    private void declareMonitorVariables(final Property declaration) {
        // Reset first, so the tracker holds only names declared by this call and recomputes
        // indices on the next trace. A variable the model already declares is neither redeclared
        // nor registered, so it stays in the traces.
        this.variableTracker.reset();
        // declare and register the __single__ variable (for single edge coverage)
        if (!this.systemProvider.get().getVariables().contains("__single__")) {
            declaration.setValue("int __single__;\n" + declaration.getValue());
            this.variableTracker.addName("__single__");
        }
        // declare and register the __reach__ variable (for random depth)
        if (!this.systemProvider.get().getVariables().contains("__reach__")) {
            declaration.setValue("int __reach__;\n" + declaration.getValue());
            this.variableTracker.addName("__reach__");
        }
    }

    // -- edge by edge coverage ------------------------------------------------

    // run edge coverage, for all edges that have not been visited yet.
    public final ArrayList<QueryOutcome> runEdgeCoverage(final ArrayList<SystemEdge> edges, final EngineSettings settings) {
        final ArrayList<QueryOutcome> outcomes = new ArrayList<>();

        // append check in flag to assignment
        final Property declaration = this.systemProvider.get().getDocument().getProperty("declaration");
        // Read before declareMonitorVariables changes it, so the final restore also removes the
        // added declarations.
        final String original = (String) declaration.getValue();
        // modify declarations
        declareMonitorVariables(declaration);

        for (final SystemEdge edge : edges) {
            // Coverage grows while this loop runs, so edges reached by an earlier trace in the
            // same loop are skipped too.
            if (this.coverage.isEdgeCovered(edge)) {
                continue;
            }
            // append check in flag to assignment
            // An edge without an update has no value, so it counts as the empty text.
            final String originalAssignment = java.util.Objects.toString(edge.getEdge().getPropertyValue("assignment"), "");
            // add the right assignment
            final String newAssignment = (originalAssignment.isEmpty() ? "" : originalAssignment + ", ") + "__single__=-1";
            edge.getEdge().setProperty("assignment", newAssignment);
            // run reachability for interesting values
            outcomes.add(
                    runQuery(new Query("E<> __single__ " + "== -1",
                            "Cover " + edge.getProcessName() + ". " + edge.getEdge().getName()),
                            settings));
            // remove the new assignment
            edge.getEdge().setProperty("assignment", originalAssignment);
        }
        // revert changed declaration
        declaration.setValue(original);
        return outcomes;
    }

    // -- write to file --------------------------------------------------------

    // -- private --------------------------------------------------------------

    private static String extractBetween(final String source, final String prefix, final String suffix, final String defaultValue) {
        final int begin = source.indexOf(prefix);
        if (begin >= 0) { // the pattern is found
            final int enter = begin + prefix.length();
            final int end = source.indexOf(suffix, enter);
            // An empty match, with the suffix right after the prefix, returns "" rather than the
            // default.
            if (end >= enter) { // all matches
                return source.substring(enter, end);
            }
        }
        return defaultValue;
    }

    public final void writeTestCases(final File target, final ArrayList<QueryOutcome> traces) {
        this.testPrefix = extractBetween(
                this.systemProvider.get().getDocument().getProperty("system").getValue().toString(),
                "/** TEST_PREFIX\n", "\n*/", "");
        this.testPostfix = extractBetween(
                this.systemProvider.get().getDocument().getProperty("system").getValue().toString(),
                "/** TEST_POSTFIX\n", "\n*/", "");
        this.fileNamePrefix = extractBetween(
                this.systemProvider.get().getDocument().getProperty("system").getValue().toString(),
                "/** TEST_FILENAME ", " */", "testcase-");
        this.fileExtension = extractBetween(
                this.systemProvider.get().getDocument().getProperty("system").getValue().toString(),
                "/** TEST_FILEEXT ", " */", ".code");

        // Cleared for each write, because the writer and its evaluator report into this same map.
        this.problems.clear();

        // for each successful trace write test cases into a file.
        final TestCodeWriter writer = new TestCodeWriter(this.systemProvider.get(),
                this.testPrefix, this.testPostfix, this.problems);

        final ArrayList<String> codes = new ArrayList<>();
        for (final QueryOutcome t : traces) {
            // Every outcome passed must carry a non-empty trace. Its first element's target is the
            // state used to expand the prefix and postfix.
            final SymbolicTrace trace = t.trace.symbolicTrace;
            t.code = writer.toText(trace.get(0).getTarget(), trace);
            codes.add(t.code);
        }

        if (!this.problems.isEmpty()) {
            this.context.repository.getProblemsRepository().put(new ArrayList<>(this.problems.values()));

            // the code generated includes the invalid $(xxx)
            JOptionPane.showMessageDialog(
                    this.owner,
                    "There were some variable parsing issues,\n"
                            + "please inspect them in the editor tab.\n"
                            + "The generated cases contain \"???\" instead.");
        }

        // save the text from them all
        int number = 0;
        for (final String c : codes) {
            // Example: "testcase-" + "000" + ".code" gives "testcase-000.code". Numbers follow
            // list order, and past 999 they grow to four digits.
            final File file = new File(target,
                    this.fileNamePrefix + String.format("%03d", number++)
                            + this.fileExtension);
            try (PrintWriter q = new PrintWriter(file)) {
                q.print(c);
            } catch (final FileNotFoundException ex) {
                // Files written before the failing one stay on disk, and no later file is written.
                throw new RuntimeException(
                        "Unable to open file for writing: " + file.getPath() + "\n"
                                + "Error: " + ex.getMessage());
            }
        }
    }
}
