package unnamed;

import java.util.List;

/** The outcome of a model check: compile errors and warnings, or why the check itself failed. */
final class CheckResult {
	final List<String> errors;
	final List<String> warnings;
	/** Null unless the check could not be made. */
	final String failureMessage;

	CheckResult(List<String> errors, List<String> warnings, String failureMessage) {
		this.errors = errors;
		this.warnings = warnings;
		this.failureMessage = failureMessage;
	}

	static CheckResult of(String failureMessage) {
		return new CheckResult(List.of(), List.of(), failureMessage);
	}

	static CheckResult of(List<String> warnings) {
		return new CheckResult(List.of(), warnings, null);
	}

	boolean failed() {
		return failureMessage != null;
	}

	boolean compiles() {
		return !failed() && errors.isEmpty();
	}

	/** One error a line, each starting with "- ". */
	String formatErrors() {
		return "- " + String.join("\n- ", errors);
	}
}
