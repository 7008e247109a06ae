/*
 * Gives the language model read access to a query's last verification result and read/write access
 * to engine options. Every tool resolves the query through getQuery, which throws ToolException
 * for a bad index. The trace and plot tools format results with TraceFormatter. Option data comes
 * from the EngineSession's EngineOptions. getVerificationOptions derives the settings in effect
 * and lets an OptionDescriber write them out. setQueryOption parses a value, applies it to the
 * query's derived settings and stores them on the query through a "settings" property command run
 * on the EDT.
 */
package unnamed;

import com.talvitec.engine.Choice;
import com.talvitec.engine.EngineOptions;
import com.talvitec.engine.Option;
import com.talvitec.model.core2.DataSet2D;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.core2.SetPropertyCommand;
import com.talvitec.model.system.TalvitecSystem;

import dev.langchain4j.agent.tool.P;
import dev.langchain4j.agent.tool.Tool;

import java.util.List;
import java.util.function.Consumer;

/**
 * Tools that inspect query results such as traces and plots and give the model access to the
 * engine options queries are verified with.
 */
public final class VerificationTools extends AbstractEditTool {
    /**
     * Engine session that supplies the engine options and the system used to name trace variables.
     */
    private final EngineSession verifier;

    public VerificationTools(EditorContext editorContext, Consumer progressListener, EngineSession verifier) {
        super(editorContext, progressListener);
        this.verifier = verifier;
    }

    @Tool("Lists the engine options that setQueryOption can set: name, description, the allowed values or range, the default and the value currently in effect")
    public final String getVerificationOptions(
            @P(value = "Index of a query, to report the values in effect for that query (it may have its own saved options). Omit for the model-wide values", required = false) Integer queryIndex
    ) {
        reportProgress("⚙ list verification options…");
        Document document = super.session.getDocument();
        // Looked up only when an index is given; a bad index throws before any settings are read.
        Query query = queryIndex == null ? null : getQuery(queryIndex);
        EngineOptions enginesOptions = verifier.getEngineOptions();
        EngineSettings originalSettings;
        // With a query, the settings its deriveSettings gives for the engine's options; without
        // one, copy() of the document's settings, or the engine defaults when the document has
        // none.
        EngineSettings settings = queryIndex != null
                ? query.deriveSettings(enginesOptions) // the settings to run this query with
                : ((originalSettings = document.getSettings()) != null ? originalSettings.copy() : enginesOptions.getDefaultSettings());
        StringBuilder res = new StringBuilder()
                .append("Engine options, with the values in effect for ")
                .append(queryIndex != null ? "query " + queryIndex : "the model").append(". Set them with setQueryOption; a choice is given by its value (before ':').\n");
        // The options are handed an OptionDescriber that appends each one to res, using these
        // settings for the values in effect.
        enginesOptions.accept(new OptionDescriber(res, settings));
        return res.toString();
    }

    @Tool("Shows the trace the last verification of a query produced (e.g. a diagnostic trace, or a simulation run), whether verified with verifyQueries or by the user in the verifier: per step the transition taken and the locations, variable values and clock constraints/values reached")
    public final String getQueryTrace(
            @P("Index of the query") int queryIndex,
            @P(value = "The first step to show, 0 by default", required = false) Integer fromStep,
            @P(value = "How many steps to show, 30 by default", required = false) Integer maxSteps
    ) {
        reportProgress("⚙ read the trace of query " + queryIndex + "…");
        QueryResult result = getQuery(queryIndex).getResult();
        // fromStep is clamped to at least 0 and maxSteps to at least 1; e.g. fromStep=-5,
        // maxSteps=0 shows only step 0, if the trace has one.
        int start = Math.max(0, fromStep != null ? fromStep : 0);
        int what = Math.max(1, maxSteps != null ? maxSteps : 30);
        // May be null; both formatters then name variables by index instead of by name.
        TalvitecSystem system = getSystem(super.session.getDocument());
        StringBuilder trace = new StringBuilder();
        // Both trace kinds are appended when both exist; the empty check below covers a result
        // with neither.
        result.getSymbolicTrace().ifPresent(t -> trace.append(TraceFormatter.formatSymbolicTrace(t, system, start, what)));
        result.getConcreteTrace().ifPresent(t -> trace.append(TraceFormatter.formatConcreteTrace(t, system, start, what)));
        if (trace.isEmpty()) {
            return "Query " + queryIndex + " has no trace.";
        }
        return trace.toString();
    }

    /**
     * The system that names the trace's variables: while the engine is active, the session's
     * system if it was built from this exact document version, else none; otherwise one from
     * the session for the document. Null if getting it fails.
     */
    private TalvitecSystem getSystem(Document document) {
        try {
            // While the engine is active, only the session's system built from this same document
            // object and version is returned; otherwise null makes the formatter fall back to
            // index names.
            if (QueryVerifier.isActiveEngine(verifier.getEngine())) {
                verifier.getEngine();
                if (document == verifier.document && document.getVersion().equals(verifier.documentVersion)) {
                    return verifier.system;
                }
                return null;
            }
            return verifier.getSystem(document);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Tool("Shows the data of a plot the last verification of a query produced (e.g. from simulate, Pr or E queries): title, axes, and per series its range and its points")
    public final String getQueryPlot(
            @P("Index of the query") int queryIndex,
            @P("Index of the plot, as verifyQueries lists them") int plotIndex
    ) {
        reportProgress("⚙ read plot " + plotIndex + " of query " + queryIndex + "…");
        List<DataSet2D> plots = getQuery(queryIndex).getResult().getPlots();
        // A result with no plots is reported as text, not as an error; an out-of-range index with
        // plots present throws.
        if (plots.isEmpty()) {
            return "Query " + queryIndex + " has no plots.";
        }
        if (plotIndex < 0 || plotIndex >= plots.size()) {
            throw new ToolException("Plot index " + plotIndex + " is out of bounds. Query " +
                    queryIndex + " has " + plots.size() + " plots.");
        }
        return TraceFormatter.formatPlot(plots.get(plotIndex));
    }

    @Tool("Sets an engine option on a query, e.g. --diagnostic to 1 for a shortest diagnostic trace. The option is saved with the query, as when the user sets it from the query's options in the verifier, and is used whenever the query is verified. See getVerificationOptions for the names and values")
    public final String setQueryOption(
            @P("Index of the query") int queryIndex,
            @P("Name of the option, e.g. --diagnostic") String name,
            @P("The value, e.g. 1; for a choice its value as getVerificationOptions lists it") String value
    ) {
        reportProgress("⚙ set " + name + " to " + value + " for query " + queryIndex + "…");
        Query query = getQuery(queryIndex);
        EngineOptions engineOptions = verifier.getEngineOptions();
        // Unknown option names are rejected before any settings are derived.
        Option<?> option = engineOptions.getOption(name);
        if (option == null) {
            throw new ToolException(name + " is not an engine option, see getVerificationOptions.");
        }
        @SuppressWarnings({"unchecked", "rawtypes"})
        EngineSettings settings = query.deriveSettings(engineOptions);
        if (!applyOption(settings, (Option) option, value)) {
            throw new ToolException(value + " is not a valid value for " + name +
                    ", see getVerificationOptions.");
        }
        // Executed as a command on the query, so the change goes through the query's command
        // manager like other edits.
        executeCommands(query, new SetPropertyCommand(query, "settings", settings));
        // The value is read back from settings, so the reply shows the parsed form, e.g. a choice
        // as its value followed by its display text.
        return "Set " + name + " to " + describeValue(settings.getValue(option)) + " for query " + queryIndex;
    }

    /** @return whether the value was valid for the option and has been set. */
    private static <T> boolean applyOption(EngineSettings settings, Option<T> option, String value) {
        // Parse failures, including an AssertionError from fromString, and a null result both
        // count as invalid; settings are changed only after a non-null parse.
        T parsed;
        try {
            parsed = option.fromString(value);
        } catch (RuntimeException | AssertionError e) {
            return false;
        }
        if (parsed == null) {
            return false;
        }
        settings.setValue(option, parsed);
        return true;
    }

    static String describeValue(Object value) {
        // A choice is shown as its value followed by its display text in parentheses; anything
        // else goes through String.valueOf, so null prints "null".
        if (value instanceof Choice setting) {
            return setting.getValue() + " (" + setting.getDisplay() + ")";
        }
        return String.valueOf(value);
    }

}
