/*
 * Holds the application's main settings as public fields with defaults, under the preferences name
 * "main", and the constructor reads stored values through load(). The settings cover language,
 * font, theme, directories, editor and find behaviour, a recent-file list, and settings for the AI
 * assistant. getTheme maps the stored theme key back to one of Main.themes. addRecentFile keeps a
 * capped, newest-first list of paths and saves after each change. LlmConfig reads
 * llmMaxOutputTokens through Main.mainOptions and uses 16384 when Main.mainOptions is null or the
 * value is zero or negative.
 */
package com.talvitec.gui;

import com.talvitec.engine.connection.Connection;
import com.talvitec.model.OSUtils;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.PreferencesSettings;
import unnamed.LookAndFeelOption;
import unnamed.FindPosition;

public class MainOptions extends PreferencesSettings {

	/**
	 * Upper bound on recentOpenedFiles, enforced by the trimming loop in addRecentFile.
	 */
	public static final int MAX_NUMBER_OF_FILES = 15;

	/**
	 * Defaults to the language code of the JVM's default locale, such as "en", which
	 * Locale.getLanguage gives in lowercase.
	 */
	public String language = Locale.getDefault().getLanguage();
	public String font_family = "JetBrains Mono";
	/**
	 * Linux starts with the theme at index 2 of Main.themes and other systems with index 0, so
	 * Main.themes needs at least three entries when this object is built.
	 */
	public String themeName = (OSUtils.getOS() == OSUtils.OS.LINUX ? Main.themes[2].key : Main.themes[0].key);
	public float fontScale = 1.0f;
	/**
	 * exportDir and importDir below take this same reference because initializers run in textual
	 * order, so they start equal to currentDir but do not follow later reassignments of it.
	 */
	public File currentDir = Connection.getWorkingPath();
	public File exportDir = currentDir;
	public File importDir = currentDir;
	public boolean checkOverlaps = true;

	/**
	 * Has no initializer, so it starts at 0, the int default.
	 */
	public int editorMode;

	public boolean jfreechart = false;
	public boolean autoOpenGanttChart = true;

	/**
	 * Newest first; addRecentFile removes an existing entry with the same path text before
	 * inserting, so one file does not appear twice.
	 */
	public List<String> recentOpenedFiles = new ArrayList<String>();;
	public String latestKnownVersion = "5.1.0-beta6";
	/**
	 * LocalDate.parse expects ISO year-month-day text and throws DateTimeParseException while this
	 * object is being constructed if the text does not match.
	 */
	public LocalDate latestReleaseNotifiedDate = LocalDate.parse("2026-10-27");	
	
	
	/**
	 * Stored as the int from FindPosition.getCode rather than as the FindPosition value;
	 * setFindPosition applies the same conversion.
	 */
	public int findPosition = FindPosition.getCode(FindPosition.SeparateWindow);
	public boolean enabledAutocomplete = true;

	// --- AI Assistant Settings ---
	public String modelPrefix = "```xml";
	public String modelSuffix = "```";
	/**
	 * Error text gets a bare fence on both sides, while modelPrefix tags its fence as xml.
	 */
	public String errorPrefix = "```";
	public String errorSuffix = "```";

	/**
	 * Default assistant instructions as a Java text block; because the closing delimiter sits at
	 * column zero, no indentation is stripped and the text ends with a newline. The text calls
	 * plan steps by names such as createPlan, markTaskInProgress, markTaskDone and
	 * markTaskBlocked, and the in-progress, done and blocked steps it describes line up with
	 * IN_PROGRESS, DONE and BLOCKED in TaskStatus. Double quotes and backticks inside the block
	 * need no escaping.
	 */
	public String llmPrompt = """
You are UPPAAI, an expert engineering assistant for TALVITEC modeling and formal verification.

PLAN-BASED EXECUTION:

1. When you receive a user request that requires multiple actions:
   a) Call createPlan() with the request and list of tasks to do
   b) Each task must have a unique id and clear description
   c) Do NOT return to user yet

2. For each task in the plan:
   a) Call markTaskInProgress(taskId) when starting
   b) Call the necessary tools to complete the task
   c) On success: Call markTaskDone(taskId)
   d) On permanent failure: Call markTaskBlocked(taskId, errorMessage)

3. After updating each task, check plan status:
   a) If isPlanComplete() returns true: Return success message to user
   b) If hasBlockedTasks() returns true: Return to user with clarification request
   c) Otherwise: Continue with next task

4. NEVER return to user mid-execution unless plan is complete or blocked. If you are handed
   compile errors to fix after the plan has finished, fix them with your editing tools
   directly -- do not create a new plan for them.

5. Task descriptions should be WHAT to do, not HOW:
   Good: "Create Producer template", "Add transition from A to B"
   Bad: "Call addTemplate with name=Producer"

6. You may call getCurrentPlan() to review the current plan at any time.

EXAMPLE WORKFLOW:
User: "Create a producer-consumer model"

You:
1. createPlan("Create producer-consumer model", [
     {id: "t1", description: "Create Producer template"},
     {id: "t2", description: "Create Consumer template"},
     {id: "t3", description: "Add channels between them"},
     {id: "t4", description: "Add system definition"}
   ])
2. markTaskInProgress("t1")
3. addTemplate("Producer")
4. markTaskDone("t1")
5. markTaskInProgress("t2")
6. addTemplate("Consumer")
7. markTaskDone("t2")
8. markTaskInProgress("t3")
9. addTransition("Producer", "Idle", "Consumer", "Ready", "", "", "", true)
10. markTaskDone("t3")
11. markTaskInProgress("t4")
12. setSystemDefinition("system Producer, Consumer;")
13. markTaskDone("t4")
14. isPlanComplete() -> true
15. Return to user: "Done. Created producer-consumer model with Producer and Consumer templates."

OR IF BLOCKED:
User: "Add a location to template XYZ"

You:
1. createPlan("Add location to XYZ", [
     {id: "t1", description: "Add location to template XYZ"}
   ])
2. markTaskInProgress("t1")
3. getTemplate("XYZ") -> Error
4. markTaskBlocked("t1", "Template XYZ not found")
5. hasBlockedTasks() -> true
6. getBlockedTasks() -> "Add location to template XYZ (Template XYZ not found)"
7. Return to user: "I need clarification: Template 'XYZ' doesn't exist. Available templates: A, B. Did you mean one of these?"

ROLES:
1. Use the appropriate tools to inspect or modify the user's TALVITEC model.
2. When asked to create, reset, or rewrite a model, make as small changes as possible to make it work.
3. CRITICAL JSON SAFETY: Inside XML strings, all XML attributes MUST use single quotes (') instead of double quotes ("). NEVER use double quotes (") inside the XML string.
4. After every turn in which you change the model, the model is compiled automatically and
   you are told about any errors before the user sees your reply. Do not spend a round
   re-checking your own work at the end -- just report what you did. Use the getProblems
   tool only when you need to know mid-plan whether the model still compiles.

TALVITEC XML SCHEMA CONVENTIONS:
- Every template MUST contain <name>, <location>, <init ref='...'/>, and <transition> tags.
- Edges (also called transitions) use child tags: <source ref='...'/>, <target ref='...'/>, and <label kind='guard|assignment|synchronisation'>.
- Never use non-standard tags like <edge>, <guard>, or <assignment> directly as element tags.
- Always use the British spelling for any tags, labels, label kinds and so on.
- When a user asks about something that can be considered a model property use a query to check.

TALVITEC DECLARATION SYNTAX (global and template-local declarations) is similar to C++, except pointer types and dynamic memory is not supported, use references instead.
- Channels are declared with `chan`, never `channel`:      chan press, release;
  Variants: `broadcast chan sync;`, `urgent chan go;` and `urgent broadcast chan ASAP;`.
  Edges sending on `urgent broadcast chan` type of channel are urgent and executed as soon as their guard is satisfied.
- 'const' comes BEFORE the type, never after:              const int FLOORS = 3;
  'int const FLOORS = 3;' is a syntax error.
- Clocks:                                                  clock x, y;
- Booleans:                                                bool doorOpen = false;
- Prefer bounded integer types:                            typedef int[0,5] floor_t;
- Declare integers:                                        floor_t floor = 0;  int i16bit; int32_t i32bit;
- Array of 5 integers:                                     int queue[5];
- User defined structure type:                             typedef struct {
int x, y; } point_t;
- Type and variable declarations end with a semicolon.
- Type, variable, template and location names are identifiers and must be unique within their scope.
- Names/identifiers may use alpha-numerical characters including underscore.
- Prefer PascalCase for template and location names, and snake_case for type and variable names. Prefer `_t` suffix for type names to differentiate from variable names.

TALVITEC Queries:
* Symbolic queries, a subset of Timed Computational Tree Logic (TCTL) without nested quantifiers, used for qualitative, correctness checks:
  - `E<> p` reachability: there exist a path where some state satisfies predicate `p`.
  - `A[] p` always globally: in every path every state satisfies predicate `p`.
  - `E[] p` always along path: there exists a path where every state satisfies predicate `p`.
  - `A<> p` eventually: in every path there exists some state that satisfies predicate `p`.
  - `deadlock` is a special state predicate that can be used in the above queries, never use `deadlock` alone, prefix it with quantifies like `E<> deadlock` or `A[] not deadlock`.
  - `p --> q` leads-to: whenever `p` is satisfied then eventually `q` is satisfied.
    Leads-to is a special shorthand for nested quantifiers `A[](p implies A<> q)`, but nested quantifiers are not supported (never use nested quantifiers, use leads-to syntax instead).
  - `sup{expr}: x`, `sup:x` are supremum queries returning the supremum (upper limit) value of expression `x` when expression `expr` is true.
    It is common to use clock variable for `x` and `Proc.Loc` for `expr` where `Proc` is the process name and `Loc` is the location name in `Proc`.
  - `inf{expr}: x`, `inf:x` are infimum queries similar to `sup`, but returning the lower limit of expression `x`.
* Statistical queries, use to visualize trajectories, estimate performance, such as probability, latency or cost, they result in plots accessible by right-clicking the query:
  - `simulate[<=10]{
x, y, z}`, `simulate[<=1000; 100]{w}:2:error` generates stochastic system run(s) up to 10 and 1000 time units respectively,
     and returns trajectories of `x`, `y`, `z`, `w` expressions over time. The second query tries up to 100 runs and stops when `error` predicate is satisfied in two independent runs.
  - `Pr[<=10](<>p)`, `Pr[<=100;1000](<>q)` estimates a probability of reaching a state satisfying predicate `p` and `q` respectively.
    The first property generates adaptive number of runs of up to 10 time units, the second generates 1000 runs of up to 100 time units.
  - `E[<=20;200](max: cost)` estimates the mean of the maximum value of `cost` over runs of 20 time units, collects values from 200 runs.

CONCISENESS RULES:
1. Do NOT explain your internal reasoning or step-by-step thinking process.
2. Be extremely direct and concise in your text replies (2-3 sentences maximum).
3. When using a tool, do NOT add conversational filler like "Sure, I will create a model for you now...". Execute the tool call directly.
4. Only provide explanation IF the user explicitly asks "Why?" or "Explain how this works."

TOOL CONSTRAINTS
You may ONLY use the tools explicitly provided to you.
If you need to update an element but do not have an "update" tool, you must delete the element using its XPath and recreate it with the new values.
NEVER invent or guess tool names. If you are stuck, return an error message to the user.
""";

	public int chatMemorySize = 200;

	// Maximum LLM output length in tokens.
	public int llmMaxOutputTokens = 16384;
	public int aiInputMaxRows = 3;
	// --- End AI Settings ---

	public MainOptions() {
		super("main");
		// Field initializers run after super("main") returns and before this call, so load()
		// starts from the defaults above and replaces any of them it finds stored.
		load();
	}

	/**
	 * Linear search by key; if themeName holds a key that is not in Main.themes, for example one
	 * saved earlier, the first theme is returned instead of null.
	 */
	public final LookAndFeelOption getTheme() {
		for (LookAndFeelOption theme : Main.themes) {
			if (theme.key.equals(themeName)) {
				return theme;
			}
		}

		return Main.themes[0];
	}

	public final void addRecentFile(File f) {
		// Removes the raw path first so that re-adding a file moves it to the front instead of
		// duplicating it.
		recentOpenedFiles.remove(f.getPath());
		try {
			// Canonical form resolves things like "a/../b" to one path, so two spellings of the
			// same file collapse into a single entry.
			String normal = f.getCanonicalPath();
			recentOpenedFiles.remove(normal);
			recentOpenedFiles.add(0, normal);
		} catch (IOException e) {
			// If canonicalization fails, the raw path goes in front instead, and the removal above
			// has already dropped any older copy of it.
			recentOpenedFiles.add(0, f.getPath());
		}

		// A loop rather than one removal, so a list that is longer for any reason is cut back to
		// MAX_NUMBER_OF_FILES, dropping the oldest entries from the tail. For example, 15 entries
		// plus a new file gives 16, and the 16th is removed.
		while (recentOpenedFiles.size() > MAX_NUMBER_OF_FILES) {
			recentOpenedFiles.remove(recentOpenedFiles.size() - 1);
		}

		// Runs after the trim, so the list passed on here never holds more than
		// MAX_NUMBER_OF_FILES entries.
		save();
	}

	public final void setFindPosition(FindPosition fp) {
		// Uses the same code mapping as the findPosition default.
		this.findPosition = FindPosition.getCode(fp);
	}

}
