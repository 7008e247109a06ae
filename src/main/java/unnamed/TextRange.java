/*
 * Describes a half-open character range [start, end) and checks it against a text before it is
 * used.
 */
package unnamed;

public interface TextRange {
	int getStart();
	int getEnd();
	
	
	/**
	 * Checks whether the range lies within the given text
	 */
	default boolean checkRange(final String content) {
		final int start = this.getStart();
		final int end = this.getEnd();

		// Rejects an empty or reversed range, or one starting at or past the end, such as start 5
		// in a five-character text; each failure prints a warning and returns false.
		if (start >= content.length() || start >= end) {
			System.err.println("Warning: Adjust position of error message");
			return false;
		}

		if (end > content.length()) {
			System.err.println("Warning: Adjust position of error message");
			return false;
		}
		
		return true;
	}
}
