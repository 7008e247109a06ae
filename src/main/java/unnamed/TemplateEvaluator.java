package unnamed;

import com.talvitec.engine.protocol.ParseException;
import com.talvitec.model.core2.Property;
import com.talvitec.model.io2.Problem;
import com.talvitec.model.system.symbolic.SymbolicState;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Processes expressions of the format $(v), where v can be any of:
 * - an integer variable (local to the process or global): replaced by its value in the state;
 * - a clock, or a difference of clocks x-y, followed by an operator:
 * 	, lower bound, ^ upper bound, - mid-point, ~ random value within the bounds, # width of the bounds.
 */
public final class TemplateEvaluator {
	
	//!extracts variables from 'text'
	private static final Pattern VARIABLE_PATTERN = 
		Pattern.compile("(?<!\\\\)\\$\\(([^\\)]*)\\)", Pattern.DOTALL);
	
	private final Map<String, Integer> variableIndices;
	private final Map<String, Integer> clockIndices;

	private TreeMap<String,Problem> problems;
	private Property systemProperty;
	
	// -----------------------------------------------------------------------
	// public
	// -----------------------------------------------------------------------
	
	//! assembles a new evaluator for the given variable and clock indices.
	public TemplateEvaluator(final Map<String, Integer> variableIndices,
			final Map<String, Integer> clockIndices) {
		this.variableIndices = variableIndices;
		this.clockIndices = clockIndices;
	}
	
	//! sets where parse problems are reported, and the property they are reported for.
	public final void setErrorSink(final TreeMap<String,Problem> problems, final Property systemProperty) {
		this.problems = problems;
		this.systemProperty = systemProperty;
	}
	
	//! expands the text with variables.
	public final String expand(final String testCode, final SymbolicState state,
			final com.talvitec.model.system.Process process) {
		String retval = testCode;
		
		// Empty text returns before the state is read.
		if (retval.isEmpty()) return retval;
		
		final int[] values = state.getVariableValues();
		final Matcher matcher = VARIABLE_PATTERN.matcher(retval);
		// The matcher scans the original text. Each find is paired with replacing the first
		// remaining unescaped $(...) in retval.
		while (matcher.find()) {
			final String toBeReplaced = matcher.group(1);
			final String newValue;
			try {
				if (process != null) {
					// Names go through the process translator, then are looked up as local to this
					// process before global.
					newValue = evaluateVariable(process.getTranslator().translate(
						toBeReplaced.trim()), state, process.getName());
				} else {
					// no process: names are looked up without a process prefix
					newValue = evaluateVariable(toBeReplaced.trim(), state, "");
				}
			} catch (final ParseException e) {
				// A failed expression becomes ???expr???, and expansion goes on with the next
				// match.
				final String error = "???" + toBeReplaced.trim() + "???";
				if (this.problems != null) {
					final String xpath = this.systemProperty.getXPath();
		            // Only the first problem per property path is kept.
		            if (!this.problems.containsKey(xpath)) {
		                this.problems.put(xpath, new Problem("error", xpath, e.getMessage()));
		            }
				}
				retval = VARIABLE_PATTERN.matcher(retval).replaceFirst(Matcher.quoteReplacement(error));
				continue;
			}
			
			retval = VARIABLE_PATTERN.matcher(retval).replaceFirst(Matcher.quoteReplacement(newValue));
		}
        // Unescapes last: "\\" becomes "\" and "\$" becomes "$". Example: "cost \$(x)" ends as
        // "cost $(x)".
        return retval.replaceAll("\\\\\\\\", Matcher.quoteReplacement("\\")).replaceAll("\\\\\\$", Matcher.quoteReplacement("$"));
	}
	
	// -----------------------------------------------------------------------
	// private
	// -----------------------------------------------------------------------
	
	private Optional<Integer> findClockIndex(final String procName, final String name) {
		// -- local clock
		Integer idx = this.clockIndices.get(procName + "." + name);
		if (idx == null) {
			// -- global clock
			idx = this.clockIndices.get(name);
		}
		// A name found only as a variable is an error. An unknown name returns empty, so the
		// caller reports it.
		if (idx == null) {
			if (this.variableIndices.containsKey(procName + "." + name) ||
					this.variableIndices.containsKey(name)) {
				throw new ParseException("Expected a clock, but found a variable: " + name);
			} else {
				return Optional.empty(); // clock not found
			}
		}
		return Optional.of(idx);
	}
	
	//! o: operation, l: lower bound of the clock interval u:
	//! upper bound of the clock interval.
	/**
	 * ,: lower bound ~: random value within bounds
	 * ^: upper bound -: mid-point of the bounds. #: range of the bound
	 */
	private static String applyClockOperation(final char o, final int l, final int u) {
		// Example with l=2, u=5: ',' gives "2", '^' "5", '#' "3", '-' "3.5", and '~' a double in
		// [2.0, 5.0).
		switch (o) {
		case ',':
			return Integer.toString(l);
		case '~':
			return Double.toString(Math.random() * (u - l) + l);
		case '^':
			return Integer.toString(u);
		case '#':
			return Integer.toString(u - l);
		case '-':
			return Double.toString(1.0 * (0.0 + u + l) / 2.0);
		}
		throw new ParseException("Unsupported operation over clock bounds: " + o);
	}

	/**
	 * looks into the current state to find the value of a variable or a clock expression.
	 * @param procName - the process in which the expression is evaluated
	 * @param text - the expression
	 * @param state - the state
	 * @return the value, if there is one.
	 */
	private Optional<String> evaluateClockExpression(final String procName, final String text,
			final SymbolicState state) {
		// The last character decides the kind. A letter, digit or underscore means an integer
		// variable, and anything else is a clock operator.
		if (text.isEmpty()) {
			return Optional.empty(); // nothing to look up
		}
		final char last = text.charAt(text.length() - 1);
		if (Character.isLetterOrDigit(last) || last == '_') {
			// no operator suffix: an integer variable
			// -- local variable
			Integer index = this.variableIndices.get(procName + "." + text);
			if (index == null) {
				// -- global variable
				index = this.variableIndices.get(text);
			}
			if (index == null) {
				if (this.clockIndices.containsKey(procName + "." + text) ||
						this.clockIndices.containsKey(text)) {
					throw new ParseException("Operator (,^-~#) suffix missing for clock " + text);
				} else {
					return Optional.empty(); // variable not found
				}
			}
			// The value comes from the state's variable array at the looked-up index.
			return Optional.of(index).map(i -> Integer.toString(state.getVariableValues()[i]));
		}
		// operator suffix: bounds of a clock
		final int[][] bounds = state.getPolyhedron().getDBM();
		int x = text.indexOf('-');
		// A '-' at the start or as the last character is not a difference. "x-" is clock x with
		// mid-point, "x-y^" is the upper bound of x minus y, and "x-y-" splits at the first '-'.
		if (x > 0 && x < text.length() - 1) {
			// difference of two clocks: x-y followed by the operator
			final Optional<Integer> xClock = findClockIndex(procName, text.substring(0, x));
			final Optional<Integer> yClock = findClockIndex(procName, text.substring(x + 1, text.length() - 1));
			if (xClock.isPresent() && yClock.isPresent()) {
				final char o = text.charAt(text.length() - 1);
				// Raw DBM entries are used as stored: lower from [y][x], upper from [x][y].
				final int l = bounds[yClock.get()][xClock.get()];
				final int u = bounds[xClock.get()][yClock.get()];
				return Optional.of(applyClockOperation(o, l, u));
			}
		} else {
			// single clock: bounds against the reference clock 0
			final Optional<Integer> xClock = findClockIndex(procName, text.substring(0, text.length() - 1));
			if (xClock.isPresent()) {
				final char o = text.charAt(text.length() - 1);
				// Row and column 0 stand for the reference clock.
				final int l = bounds[0][xClock.get()];
				final int u = bounds[xClock.get()][0];
				return Optional.of(applyClockOperation(o, l, u));
			}
		}
		
		return Optional.empty(); // clock not found
	}
	
	private String evaluateVariable(final String text, final SymbolicState state, final String procName) {
        Optional<String> evaluated = evaluateClockExpression(procName, text, state);
		if (evaluated.isPresent())
			return evaluated.get();

		// An unknown name raises ParseException, which expand turns into a ??? marker and a
		// recorded problem.
		throw new ParseException("No variable named '" + text + "' could be found");
	}
}
