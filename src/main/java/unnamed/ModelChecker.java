/*
 * Checks the open model with the editor's engine and reports a CheckResult. It stops early with
 * one message when no document is open, the engine cannot be obtained, the engine is busy
 * verifying queries, or compilation throws. Otherwise the problems from compilation and the LSC
 * process are split into errors and warnings, each described with a readable element path.
 */
package unnamed;

import com.talvitec.engine.EngineInterface;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.io2.Problem;

import java.util.ArrayList;
import java.util.List;

public final class ModelChecker {
	private final EditorContextInterface context;

	public ModelChecker(EditorContextInterface context){
		super();
		this.context = context;
	}

	public final CheckResult check() {
		Document document;
        if ((document = this.context.getDocument()) == null) {
            return CheckResult.of("there is no model open");
        } else {
			EngineInterface engine;
			try {
				engine = this.context.getEngine();
			} catch (Exception e) {
				return CheckResult.of("no engine connection: " + e.getMessage());
			}

            if (QueryVerifier.isActiveEngine(engine)) {
				return CheckResult.of("the engine is busy verifying queries; check again once getVerificationResults reports them done, or stop them with stopVerification");
			} else {
				ArrayList<Problem> problems = new ArrayList<>();

				try {
					// Both engine calls append to the same problems list, and get() makes the
					// check wait for each. Only a failing compilation ends the check.
					engine.getSystem(document, problems).get();
				} catch (Exception e) {
					return CheckResult.of("the engine could not compile the model: " + e.getMessage());
				}

				try {
					// A failed LSC step is only logged, and the check continues with the problems
					// gathered so far.
					engine.getLscProcess(document, problems).get();
				} catch (Exception e) {
					System.err.println("[UPPAAI] LSC check failed: " + e.getMessage());
				}

				List<String> errors = new ArrayList<>();
				List<String> warnings = new ArrayList<>();

				for(Problem problem : (ArrayList<Problem>) problems) {
					Problem current = problem;
					// Only a type equal to "warning", in any case, is a warning; a null or other
					// type counts as an error.
					boolean isWarning = problem.getType() != null && problem.getType().equalsIgnoreCase("warning");
					if (isWarning) {
						warnings.add(describeProblem(document, current));
					} else {
						errors.add(describeProblem(document, current));
					}
				}

				return errors.isEmpty() ? CheckResult.of(warnings) : new CheckResult(errors, warnings, null);
			}
		}
	}

	/**
	 * Builds "path: message (line n)". The path is left out when the XPath is blank, and the line
	 * when it is not positive.
	 */
	private static String describeProblem(Document document, Problem problem) {
		StringBuilder builder = new StringBuilder();
		String xPath;
		if ((xPath = problem.getXPath()) != null && !xPath.isBlank()) {
			builder.append(friendlyPath(document, xPath)).append(": ");
		}

		builder.append(problem.getMessage() == null ? "unknown problem" : problem.getMessage());
		if (problem.getFirstLine() > 0) {
			builder.append(" (line ").append(problem.getFirstLine()).append(')');
		}

		return builder.toString();
	}

	private static String friendlyPath(Document document, String xPath) {
		try {
			Element element;
			return (element = document.resolveXPath(xPath)) != null ? element.getFriendlyPath() : xPath;
		} catch (RuntimeException e) {
			return xPath;
		}
	}
}
