package unnamed;

/**
 * A completion request: the offset where the typed word starts, the word itself and the
 * {@link EditTarget} it was typed into.
 */
public final class CompletionEvent {
	/**
	 * This is the start of the word, not the caret; the word may extend past the caret.
	 */
	final int offset;
	final String text;
	final EditTarget provider;

	public CompletionEvent(int offset, String text, EditTarget provider){
		super();
		this.offset = offset;
		this.text = text;
		this.provider = provider;
	}
}
