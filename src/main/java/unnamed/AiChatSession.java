package unnamed;

import com.talvitec.ai.Assistant;
import com.talvitec.ai.LlmConfig;
import com.talvitec.gui.Main;

import dev.langchain4j.data.message.ToolExecutionResultMessage;
import dev.langchain4j.memory.ChatMemory;
import dev.langchain4j.memory.chat.MessageWindowChatMemory;
import dev.langchain4j.service.AiServices;
import dev.langchain4j.service.tool.ToolErrorHandlerResult;

import java.util.List;
import java.util.function.Consumer;

/**
 * A chat with an LLM about the edited model. The {@link Assistant} is built
 * over a bounded chat memory and the model tools of this session.
 */
public final class AiChatSession {

    /**
     * One memory is given to every assistant built by configure, so the history survives a model
     * change.
     */
    private final ChatMemory memory;
    private final ModelChecker checker;

    private final ModelTools queryTool;
    private final QueryTools editTool;
    private final QueryVerifier modelTool;
    private final VerificationTools templateTool;
    private final DeclarationTools declarationTool;

    /**
     * Supplies the editor whose model these tools inspect.
     */
    private final EditorContext documentProvider;

    /**
     * The configured assistant, or {@code null} if no model is configured.
     */
    private Assistant assistant;

    /**
     * Reply given while no assistant is configured.
     */
    private String noModelMessage = "No AI model configured. Add one under Edit > AI Models...";

    /**
     * Receives optional progress messages.
     */
    private final Consumer<String> logger;

    /**
     * The plan state is shared with PlanTools. chatOnce drops the plan when it is finished, not in
     * progress, or the chat fails.
     */
    private final TaskListHolder state = new TaskListHolder();
    private final PlanTools conversationTools = new PlanTools(state);

    /**
     * Executes the chat requests of this session.
     */
    public final ToolGate queue = new ToolGate();

    /**
     * The plan tools are not included in this list.
     */
    public final List<Object> getTools() {
        return List.of(queryTool, editTool, modelTool, templateTool, declarationTool);
    }

    /**
     * Creates a chat session over live editor context.
     *
     * @param documentProvider where the current editor context is stored.
     * @param logger           receives optional progress messages.
     * @param activeView       describes the editor's active view to the tools.
     */
    public AiChatSession(EditorContext documentProvider, Consumer<String> logger, ActiveViewDescriber activeView) {
        // Without main options the chat memory holds 200 messages.
        this(documentProvider, new ModelChecker(documentProvider),
                Main.mainOptions != null ? Main.mainOptions.chatMemorySize : 200, logger, activeView);
        // Starts with no assistant, so ask returns the no-model message until configure gets a
        // config.
        configure(null);
    }

    private AiChatSession(
            EditorContext documentProvider,
            ModelChecker checker,
            int maxMessages,
            Consumer<String> logger,
            ActiveViewDescriber activeView) {
        // When the window is full, the oldest messages are evicted.
        this.memory = MessageWindowChatMemory.withMaxMessages(maxMessages);
        this.queryTool = new ModelTools(documentProvider, logger, activeView);
        this.editTool = new QueryTools(documentProvider, logger);
        // One engine session is shared by the query verifier and the verification tools.
        var verifier = new EngineSession(documentProvider);
        this.modelTool = new QueryVerifier(documentProvider, logger, verifier);
        this.templateTool = new VerificationTools(documentProvider, logger, verifier);
        this.declarationTool = new DeclarationTools(documentProvider, logger);
        this.documentProvider = documentProvider;
        this.checker = checker;
        this.logger = logger;
    }

    /**
     * (Re)builds the LLM.
     *
     * @param config The desired LLM, or {@code null} to unconfigure the working LLM.
     */
    public final void configure(LlmConfig config) {
        if (config == null) {
            assistant = null;
            noModelMessage = "No AI model configured. Add one under Edit > AI Models...";
            return;
        }
        // Each call builds a new assistant that replaces the previous one, keeping the same memory
        // and tools.
        var model = config.createChatModel();
        assistant = AiServices.builder(Assistant.class)
                .chatModel(model)
                .chatMemory(memory)
                .tools(queryTool)
                .tools(editTool)
                .tools(modelTool)
                .tools(templateTool)
                .tools(declarationTool)
                .tools(conversationTools)
                // Send the LLM a natural language reply for hallucinated tool names.
                .hallucinatedToolNameStrategy(request -> ToolExecutionResultMessage.from(request,
                        "Error: The tool '" + request.name() + "' does not exist. Do not attempt to use it again."))
                .toolArgumentsErrorHandler((error, context) -> {
                    logger.accept("LLM tried invalid tool arguments for `"
                            + context.toolExecutionRequest().name() + "`. Asking the LLM to correct them.");
                    // The error text goes back to the LLM so it can retry. The error's string form
                    // is used when it has no message.
                    return ToolErrorHandlerResult.text("Error: " + (error.getMessage() != null ? error.getMessage() : error));
                })
                .toolExecutionErrorHandler((error, context) -> {
                    // Execution failures are reported back to the LLM and are not logged.
                    return ToolErrorHandlerResult
                            .text("Error: the tool '" + context.toolExecutionRequest().name()
                                    + "' failed: " + (error.getMessage() != null ? error.getMessage() : error));
                })
                .systemMessageProvider(_ -> Main.mainOptions.llmPrompt)
                .build();
    }

    /**
     * Sends one user message to the assistant. Checks the model if it was modified after the assistant is done.
     */
    public final String ask(String message) {
        // While unconfigured, nothing is queued.
        if (assistant == null) {
            return noModelMessage;
        }
        return queue.execute(() -> chatOnce(message));
    }

    private String chatOnce(String message) {
        // Only a plan still in progress is kept for the next request.
        if (!(state.taskList != null && state.taskList.isInProgress())) {
            state.taskList = null;
        }

        // Taken before the chat so that edits made by tools during the request show as a version
        // change.
        String docVersion = currentVersion();
        String reply;
        try {
            reply = assistant.chat(message);
            if (state.taskList != null && state.taskList.isComplete()) {
                if (state.taskList != null) {
                    state.taskList = null; // Completed plans are cleared
                }
            }
        } catch (Exception e) {
            // Drop the plan when the chat fails.
            state.taskList = null;
            // A failed chat returns the error text without checking the model, even if tools
            // already edited it.
            return e.toString();
        }
        return checkAndRepair(reply, docVersion);
    }

    /**
     * Checks the edited model after the assistant changed it.
     *
     * <p>If it does not compile, the LLM is asked up to two times to repair the model.
     * The attempted fixes and compile results are reported to the logger before returning.
     *
     * @param reply      assistant reply.
     * @param docVersion document version before this request.
     * @return {@code reply} with a model meta-result (compiles or errors) appended.
     */
    private String checkAndRepair(String reply, String docVersion) {
        var now = currentVersion();
        // With no document, or an unchanged version, the reply is returned without a check or
        // note.
        if (now == null || now.equals(docVersion)) {
            return reply;
        }
        report("\u2699 checking syntax\u2026");
        var check = checker.check();
        // At most two repair rounds, so at most three checks. The loop stops once the model
        // compiles or the checker itself fails.
        for (int attempt = 1; attempt <= 2; attempt = attempt + 1) {
            if (check.compiles() || check.failed()) {
                break;
            }
            report("\u2699 failed to compile (" + check.errors.size() + " error(s)); asking the LLM to fix it, attempt " + attempt + " of 2\u2026");
            try {
                reply = assistant.chat("The model does not compile. Fix these errors, changing as little as possible and without removing work that is already correct:\n"
                    + check.formatErrors()
                    + "\n\nAn error reported against 'declaration' is in the global declarations; read them first and check them against the declaration syntax rules. An error against a template is in that template's own declarations or labels.\n\nThen reply with a short summary for the user. Do not repeat this error list back verbatim.");
            } catch (Exception e) {
                // The last reply and the last check result are kept.
                report("The repair attempt failed: " + e);
                break;
            }
            check = checker.check();
        }

        String note;
        // A checker failure takes precedence over the compile result.
        if (check.failed()) {
            report("\u2699 failed to check the model: " + check.failureMessage);
            note = "\n\nFailed to check the model: " + check.failureMessage;
        } else if (check.compiles()) {
            report("\u2699 model compiles without errors\u2026");
            note = "\n\nThe model compiles.";
            if (!check.warnings.isEmpty()) {
                // For example, two warnings append " 2 warning(s): a; b".
                note = note + " " + check.warnings.size() + " warning(s): " + String.join("; ", check.warnings);
            }
        } else {
            report("\u2699 found errors in the model\u2026");
            note = "\n\nWARNING: the model contains error(s):\n" + check.formatErrors();
        }
        return reply + note;
    }

    /**
     * @return the document version for change detection, or {@code null} if no document exists.
     */
    private String currentVersion() {
        // Both a missing provider and a missing document yield null.
        var doc = documentProvider == null ? null : documentProvider.getDocument();
        return doc == null ? null : doc.getVersion();
    }

    /**
     * Forwards a progress/status message to the logger, if one is set.
     */
    private void report(String text) {
        if (logger != null) {
            logger.accept(text);
        }
    }
}
