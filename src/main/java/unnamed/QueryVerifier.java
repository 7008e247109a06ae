/*
 * Offers three tools for verifying model queries in the background and following their progress:
 * verifyQueries resolves indices to queries, checks that the model compiles and starts one daemon
 * thread that verifies the queries in turn on the host's engine, while getVerificationResults and
 * stopVerification read or cancel that run. The run's state lives in a VerificationRun held in a
 * volatile field; the worker thread writes it and the tool calls read it concurrently. A static
 * set marks an engine as busy while its worker is alive. Each query's outcome goes to the run's
 * growing report, to one-line outcomes posted as progress when the run ends, and to the analysis
 * panel on the event thread.
 */
package unnamed;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.engine.EngineInterface;
import com.talvitec.engine.EngineOptions;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryList;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.system.TalvitecSystem;

import dev.langchain4j.agent.tool.P;
import dev.langchain4j.agent.tool.Tool;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public final class QueryVerifier extends AbstractEditTool {

  /**
   * Supplies the compiled system, the engine options and the engine used by each run.
   */
  private final EngineSession host;
  /**
   * The latest run, replaced by each accepted verifyQueries call; volatile so tool calls on other
   * threads see the new run.
   */
  private volatile VerificationRun run;

  /** The engines still running a verification, for {@link #isActiveEngine}. */
  private static final Set<EngineInterface> runningEngines = ConcurrentHashMap.newKeySet();

  private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z")
    .withZone(ZoneId.systemDefault());

  /** The message keys of the result statuses, by ordinal. */
  private static final String[] STATUS_KEYS = {"v_propertySatisfied", "v_propertyMaybeSatisfied",
    "v_propertyMaybeNotSatisfied", "v_propertyNotSatisfied", "v_errorMessage"};

  public QueryVerifier (EditorContext session, Consumer progress, EngineSession host) {
    super(session, progress);
    this.host = host;
  }

  /** Whether the engine is running a verification. */
  public static boolean isActiveEngine (EngineInterface engine) {
    // The null check comes first because a set backed by ConcurrentHashMap throws on
    // contains(null).
    return engine != null && runningEngines.contains(engine);
  }

  /**
   * Indices are zero-based; out-of-range ones are dropped, and only an empty remainder is an
   * error.
   */
  @Tool("Starts verifying the queries specified by their indices, using each query's own options " +
    "(see setQueryOption), and returns right away: the engine verifies them in the background. Read " +
    "the results with getVerificationResults, or stop the engine with stopVerification. " +
    "A query that exceeds the time or memory limit is stopped and reported as such")
  public final String verifyQueries (@P("List of query indices to be verified") int[] queryIndices,
      @P(required = false, value = "Stop a query after this many" +
        " seconds (wall-clock). Omit for no limit") Integer timeLimitSeconds,
      @P(required = false, value = "Stop a query once the engine process uses more" +
        " than this many MB of memory in total. A safeguard against running out of system memory: the" +
        " engine keeps memory from earlier queries, so set it well above what they used, typically a" +
        " large share of the system's memory. Omit for no limit") Integer memoryLimitMb) {
    // The indices joined for the progress message, e.g. {0, 2} gives "0, 2".
    var formulas = Arrays.stream(queryIndices).mapToObj(String::valueOf).collect(Collectors.joining(", "));
    if (queryIndices.length > 1) reportProgress("⚙ verify queries " + formulas + "…");
    else reportProgress("⚙ verify query " + formulas + "…");

    // One run at a time: a new one is refused while the previous thread is alive, but a finished
    // run is simply replaced.
    var already = run;
    if (already != null && already.thread.isAlive())
      throw new ToolException("The engine is still verifying the queries started earlier. Read " +
        "their results with getVerificationResults, or stop the engine with stopVerification.");

    var document = session.getDocument();
    var queryList = document.getQueryList();
    var list = new ArrayList<Query>(queryIndices.length);
    for (int index : queryIndices)
      if (index >= 0 && index < queryList.size()) list.add(queryList.get(index));
    if (list.isEmpty())
      throw new ToolException("None of the indices is a query; there are " + queryList.size() + " queries.");

    // No system when the model does not compile.
    var system = host.getSystem(document);
    // Without a system, each selected query gets an empty result on the panel instead of a stale
    // one.
    if (system == null) {
      reportProgress("⚙ the model does not compile, nothing was verified");
      for (var query : list) {
        var panel = session.getSimulator();
        if (panel != null) runOnEventThread(() -> {
          query.setResult(new QueryResult());
          panel.repaint();
        });
      }
      return "The model does not compile, so no query was verified. " + ModelTools.summarizeCheck(new ModelChecker(session).check());
    }

    // The engine options from which each query derives its settings.
    var settings = host.getEngineOptions();

    final Integer memoryLimitMbF = memoryLimitMb;
    final Integer timeLimitSecondsF = timeLimitSeconds;
    var verification = new VerificationRun(list);
    var engine = host.getEngine();
    // The worker verifies the queries one by one, blocking on each engine call, so only one query
    // runs at a time.
    verification.thread = new Thread(() -> {
      try {
        var report = verification.output;
        var done = new ArrayList<String>();
        for (int index = 0; index < verification.queries.size(); index++) {
          var query = verification.queries.get(index);
          // Once a stop is requested, each remaining query is only listed as not verified.
          if (verification.stopRequested) report.append("`").append(query.getFormula())
            .append("` : not verified, as the verification was stopped\n\n");
          else {
            // Clear the previous result on the analysis panel.
            showResult(query, new QueryResult(), query.getShortFormula());
            // A fresh collector per query carries that query's time and memory limits and its
            // feedback.
            var progress = new QueryFeedbackCollector(engine, timeLimitSecondsF, memoryLimitMbF);
            // Published before the query starts so getVerificationResults and stopVerification see
            // the query that is running.
            verification.currentProgress = progress;
            verification.currentIndex = index;
            // Checked again after publishing: a stop that arrived between the first check and now
            // could not abort this new collector, so it is aborted here.
            if (verification.stopRequested) progress.abort("was cancelled with stopVerification");
            try {
              var queryOptions = query.deriveSettings(settings);
              // The settings of the query may or may not differ from the ones for the previous query, so always set them.
              engine.setOptionSettings(queryOptions).join();
              // Timing starts after the options are set, so elapsed time covers only the query
              // itself.
              progress.startNanos = System.nanoTime();
              var result = engine.query(system, query, progress).join();
              // A query that was aborted is reported as stopped even when the engine still
              // returned a result.
              if (progress.abortReason != null) reportInterrupted(query, progress, report, done);
              else {
                result.setTimestamp(TIMESTAMP_FORMAT.format(Instant.now()));
                result.setSettings(queryOptions);
                var error = result.getException();
                showResult(query, result, error != null ?
                  QueryPanel.messages.getString("v_errorMessage") + error.getMessage() :
                  QueryPanel.messages.getString(STATUS_KEYS[result.getStatus().ordinal()]));
                if (result.getException() != null) {
                  var exception = result.getException();
                  // The position covers a line range when it spans several, e.g. startLine 3 and
                  // endLine 5 give "3-5".
                  var pos = Integer.toString(exception.startLine);
                  if (exception.startLine != exception.endLine) pos += "-" + exception.endLine;
                  String details;
                  // Location details are added only when the error has a path and an end column
                  // other than Integer.MAX_VALUE; otherwise only the message is shown.
                  if (!exception.errorPath.isEmpty() && exception.endColumn != Integer.MAX_VALUE) {
                    // Show the element's readable path instead of its XPath where it resolves.
                    var errorPath = exception.errorPath;
                    Document errorDocument;
                    Element element;
                    // When the XPath is blank or resolves to no element, the raw path is kept.
                    if (!errorPath.isBlank() && (errorDocument = session.getDocument()) != null
                        && (element = errorDocument.resolveXPath(errorPath)) != null)
                      errorPath = element.getFriendlyPath();
                    details = exception.getMessage() + " on line " + pos + " of " + errorPath;
                    if (exception.errorContext != null && !exception.errorContext.isBlank())
                      details += ":\n" + exception.errorContext;
                  }
                  else details = exception.getMessage();
                  report.append("`").append(query.getFormula()).append("` : failed to verify due to ")
                    .append(details).append("\n");
                  done.add("`" + query.getFormula() + "` : error: " + details);
                }
                else {
                  // One line per query for the summary reported once the verification ends.
                  done.add("`" + query.getFormula() + "` : " + result.getStatusText() +
                    " (" + progress.summary() + ")" + formatAvailable(result));
                  var feedback = progress.text.toString();
                  report.append("`").append(query.getFormula()).append("` : ")
                    .append(result.getStatusText()).append("\n").append(feedback);
                  // Add the engine's message unless the feedback contains it already.
                  var message = result.getMessage();
                  // Compared after stripping, so a message that differs only in surrounding
                  // whitespace is not repeated.
                  if (message != null && !message.isBlank() && !feedback.contains(message.strip()))
                    report.append(message.strip()).append("\n");
                  report.append("resources: ").append(progress.summaryWithPeak()).append("\n");
                  // The trace is labelled with the query's position in the whole query list, not
                  // in the selected list.
                  report.append(TraceFormatter.formatQueryTrace(result, queryList.indexOf(query)));
                  report.append("\n");
                }
              }
            }
            catch (Exception error) {
              // An exception after an abort, such as one from the interrupted engine, is reported
              // as a stop rather than a failure.
              if (progress.abortReason != null) reportInterrupted(query, progress, report, done);
              else {
                // Falls back to toString when the exception has no message, so the report never
                // reads "null".
                var details = error.getMessage() != null ? error.getMessage() : error.toString();
                showResult(query, new QueryResult(details), QueryPanel.messages.getString("v_errorMessage") + details);
                report.append("`").append(query.getFormula()).append("` : failed to verify due to ").append(details).append("\n");
                done.add("`" + query.getFormula() + "` : error: " + details);
              }
            }
          }
        }
        // Cleared so a stop request after the loop finds no collector to abort.
        verification.currentProgress = null;
        // Summarize the outcomes.
        reportProgress("⚙ " + String.join("\n", done));
      }
      finally {
        // In finally so the engine is no longer marked busy even if the worker fails.
        runningEngines.remove(engine);
      }
    }, "UPPAAI verification");
    // A daemon thread does not keep the application alive when it exits during a run.
    verification.thread.setDaemon(true);
    // The run is published and the engine marked busy before the thread starts, so readers see
    // both as soon as it can run.
    run = verification;
    runningEngines.add(engine);
    verification.thread.start();
    return "Started verifying " + list.size() + (list.size() == 1 ? " query" : " queries") +
      " in the background. Read the results with getVerificationResults, or stop the engine with stopVerification.";
  }

  @Tool("Reports on the verification verifyQueries started: VERIFICATION DONE and the results once " +
    "the engine has finished, or STILL VERIFYING with the query it is on and the results so far. " +
    "Reports per query the outcome, the engine's feedback, the time and memory it took, and which " +
    "traces and plots the result carries (read them with getQueryTrace and getQueryPlot)")
  public final String getVerificationResults (@P(required = false, value = "How many seconds to wait for the " +
    "verification to finish before answering, at most 300; 0 by default, which answers at once") Integer waitSeconds) {
    reportProgress("⚙ read the verification results…");
    var current = run;
    if (current == null)
      return "No verification has been started.";
    // The wait is clamped to 0..300 seconds: null gives 0, 500 gives 300 and -5 gives 0.
    int wait = Math.max(0, Math.min(300, waitSeconds != null ? waitSeconds : 0));
    try {
      if (wait > 0) current.thread.join(TimeUnit.SECONDS.toMillis(wait));
    }
    catch (InterruptedException interrupted) {
      // Restores the interrupt flag and answers with the state at hand instead of failing.
      Thread.currentThread().interrupt();
    }
    // Liveness is checked after the wait, so a run that ends during it is reported as done or
    // stopped with the full report.
    if (!current.thread.isAlive())
      return (current.stopRequested ? "VERIFICATION STOPPED" : "VERIFICATION DONE") + "\n\n" + current.output;
    var report = new StringBuilder("STILL VERIFYING: ");
    var index = current.currentIndex; // Read once, as it changes under us.
    var progress = current.currentProgress;
    // Shown one-based, e.g. index 1 of three queries reads "query 2 of 3".
    if (index >= 0) report.append("query ").append(index + 1).append(" of ").append(current.queries.size())
      .append(" is running: `").append(current.queries.get(index).getFormula()).append("`");
    // Whole seconds by integer division, e.g. 2500 ms shows as 2 s.
    if (index >= 0 && progress != null) report.append(" (").append(progress.elapsedMillis() / 1000).append(" s so far)");
    if (index >= 0) report.append(".");
    if (!current.output.isEmpty()) report.append("\n\nFinished so far:\n\n").append(current.output);
    return report.toString();
  }

  @Tool("Stops the verification verifyQueries started: the engine is interrupted on the query it " +
    "is verifying and skips the ones it has not started. Reports the results of the queries that had finished")
  public final String stopVerification () {
    reportProgress("⚙ stop the verification…");
    var current = run;
    if (current == null || !current.thread.isAlive())
      return "No verification is running.";
    // The flag is set before the abort so the worker skips every query it has not started.
    current.stopRequested = true;
    var progress = current.currentProgress; // Read once, as it is cleared under us.
    if (progress != null) progress.abort("was cancelled with stopVerification");
    try {
      // Waits at most ten seconds for the worker to notice the stop.
      current.thread.join(TimeUnit.SECONDS.toMillis(10));
    }
    catch (InterruptedException interrupted) {
      Thread.currentThread().interrupt();
    }
    return current.thread.isAlive() ?
      "Asked the engine to stop, but it has not stopped yet. Call getVerificationResults to see when it has." :
      "VERIFICATION STOPPED\n\n" + current.output;
  }

  /**
   * Records the stop of the query being verified, with the reason, in the report, the one-line outcomes and on
   * the panel.
   * @param done The one-line outcomes, reported together once the verification finishes.
   */
  private void reportInterrupted (Query query, QueryFeedbackCollector progress,
                                  StringBuffer report, List<String> done) {
    // The reason completes the sentence, e.g. "stopped as it was cancelled with stopVerification".
    var reason = "stopped as it " + progress.abortReason;
    done.add("`" + query.getFormula() + "` : " + reason + " (" + progress.summary() + ")");
    showResult(query, new QueryResult(reason), QueryPanel.messages.getString("v_errorMessage") + reason);
    report.append("`").append(query.getFormula()).append("` : ").append(reason)
      .append(" (").append(progress.summaryWithPeak()).append(")\n\n");
  }

  /** Lists the traces and plots the result carries, as a suffix to its outcome line; empty if none. */
  private static String formatAvailable (QueryResult result) {
    var available = new StringJoiner(", ");
    // A symbolic or a concrete trace, or both, count as one trace.
    if (result.getSymbolicTrace().isPresent() || result.getConcreteTrace().isPresent()) available.add("trace");
    int plots = result.getPlots().size();
    // For example, a trace and three plots give ", trace, 3 plots available".
    if (plots == 1) available.add("plot");
    else if (plots > 1) available.add(plots + " plots");
    return available.length() == 0 ? "" : ", " + available + " available";
  }

  /** Shows the result on the analysis panel and the status bar, on the Event Dispatch Thread. */
  private void showResult (Query query, QueryResult result, String status) {
    var panel = session.getSimulator();
    // Without an analysis panel nothing is shown, and the query keeps its previous result.
    if (panel == null) return;
    // The result and status are applied on the event thread because the panel is a Swing
    // component.
    runOnEventThread(() -> {
      query.setResult(result);
      panel.appendStatus(status);
      panel.repaint();
    });
  }

}
