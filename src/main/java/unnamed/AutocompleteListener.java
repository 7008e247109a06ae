/*
 * Watches a text document and its caret to drive autocompletion. After a single non-blank
 * character is typed, or one is deleted while the host is active, it finds the dotted identifier
 * around that point, records its span and hands it to the shared host with the wrapped edit
 * target. Caret moves that make a selection or leave that span hide the host. The constructors
 * differ only in which EditTarget wraps the component.
 */
package unnamed;

import com.talvitec.language.LanguageServer;

import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public final class AutocompleteListener implements CaretListener, DocumentListener {
	private final AutocompleteHost host;
	final EditTarget source;
	final Document document;
	/**
	 * Span of the word last handed to the host; caretUpdate compares the caret with it.
	 */
	private int selectionStart;
	private int selectionEnd;
	public static final KeyStroke autocompleteKey;
	public AutoCompleteAction autocompleteAction;

	static {
		autocompleteKey = KeyStroke.getKeyStroke(MainWindow.resourceBundle.getString("autocomplete_start_acc"));
	}

	public AutocompleteListener(MainWindow inspector, EditorPanel editor){
		super();
		this.autocompleteAction = new AutoCompleteAction(this, "autocomplete");
		this.host = inspector.autocomplete;
		this.document = editor.getDocument();
		this.source = new SyntaxEditTarget(editor);
	}

	public AutocompleteListener(MainWindow inspector, PropertyTextArea textArea){
		super();
		this.autocompleteAction = new AutoCompleteAction(this, "autocomplete");
		this.host = inspector.autocomplete;
		this.document = textArea.getDocument();
		this.source = new ElementEditTarget(textArea, textArea);
	}

	public AutocompleteListener(MainWindow inspector, JTextComponent component, EditorDialog dialog, String propertyName){
		super();
		this.autocompleteAction = new AutoCompleteAction(this, "autocomplete");
		this.host = inspector.autocomplete;
		this.document = component.getDocument();
		this.source = new PropertyEditTarget(component, dialog, propertyName);
	}

	public AutocompleteListener(MainWindow inspector, JTextComponent component){
		super();
		this.autocompleteAction = new AutoCompleteAction(this, "autocomplete");
		this.host = inspector.autocomplete;
		this.document = component.getDocument();
		this.source = new QueriesEditTarget(component);
	}

	/**
	 * Does nothing without an initialized language server. The span is recorded before the host is
	 * called, so that caretUpdate keeps the popup open while the caret stays inside the word. If
	 * nothing qualified is found at the caret, the host is hidden instead.
	 */
	private void triggerAt(int offset) {
		if (LanguageServer.initializedInstance().isEmpty()) {
			return;
		}

		String text;
		int wordStart = findWordStart(text = textOf(this.document), offset);
		String word = identifierSuffix(text, wordStart);
		this.setSelection(wordStart, wordStart + word.length());
		if (word.isBlank()) {
			this.host.hide();
		} else {
			this.insertCompletion(wordStart, word);
		}
	}

	final void insertCompletion(int offset, String word) {
		CompletionEvent event = new CompletionEvent(offset, word, this.source);
        this.host.complete(this.source.getXPath2(), this.source.getCaretBounds(), event);
	}

	/**
	 * Scans forward over letters, digits, underscores and dots, so the word can reach past the
	 * caret. For example, "foo.bar" with start 0 returns all of "foo.bar".
	 */
	static String identifierSuffix(String text, int start) {
		int end;
		for(end = start; end < text.length() && isQualifiedChar(text.charAt(end)); ++end) {
		}

		return text.substring(start, end);
	}

	static String textOf(Document document) {
		try {
			return document.getText(0, document.getLength());
		} catch (BadLocationException e) {
			return "";
		}
	}

	/**
	 * Walks back from offset over qualified characters, then steps forward past leading digits.
	 * For example, in "x = 12ab" with offset 8 it walks back to 4, then skips "12" to return 6.
	 */
	static int findWordStart(String text, int offset) {
		int start;
		for(start = offset; start > 0 && isQualifiedChar(text.charAt(start - 1)); --start) {
		}

		// an identifier cannot begin with digits
		while(start < offset && Character.isDigit(text.charAt(start))) {
			++start;
		}

		return start;
	}

	private static boolean isIdentifierChar(char ch) {
		if (!Character.isLetterOrDigit(ch) && ch != '_') {
			return false;
		}

		return true;
	}

	private static boolean isQualifiedChar(char ch) {
		if (!isIdentifierChar(ch) && ch != '.') {
			return false;
		}

		return true;
	}

    final void setSelection(int start, int end) {
		this.selectionStart = start;
		this.selectionEnd = end;
	}

	/**
	 * Only a single non-whitespace character inserted into a focused target triggers completion,
	 * so pastes and typed spaces do not. Offset plus length is the position just after that
	 * character.
	 */
	public final void insertUpdate(DocumentEvent event) {
		try {
			if (this.source.hasFocus() && event.getLength() == 1 && !event.getDocument().getText(event.getOffset(), event.getLength()).isBlank()) {
				this.triggerAt(event.getOffset() + event.getLength());
			}
		} catch (BadLocationException e) {
		}

	}

	/**
	 * A one-character deletion only re-triggers while the host is active, and uses the deletion
	 * offset.
	 */
	public final void removeUpdate(DocumentEvent event) {
		if (this.source.hasFocus() && event.getLength() == 1 && this.host.active) {
			this.triggerAt(event.getOffset());
		}

	}

	public final void changedUpdate(DocumentEvent event) {
	}

	/**
	 * Hides on any selection (mark differs from dot), or when the caret leaves the recorded span.
	 * The end is inclusive, so a caret just after the word keeps the popup.
	 */
	public final void caretUpdate(CaretEvent event) {
		if (event.getMark() != event.getDot() || event.getDot() > this.selectionEnd || event.getDot() < this.selectionStart) {
			this.host.hide();
		}

	}
}
