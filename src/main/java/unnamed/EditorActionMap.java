/*
 * Swing ActionMap for one EditorPanel that creates one instance of each editing and navigation
 * action and registers it under a string key. Every action is built with this map and reaches the
 * editor through its package-visible editor field when it runs, so that field must be set before
 * any action fires. Caret-movement actions come in pairs built with extendSelection false and
 * true, registered as a plain key and a matching "select-" key, e.g. "end" and "select-end".
 */
package unnamed;

import javax.swing.ActionMap;

public final class EditorActionMap extends ActionMap {
	/**
	 * Field initializers run before the constructor body, so all actions are created while this is
	 * still null; it is set as the constructor's first step, before anything is registered.
	 */
	EditorPanel editor;
	private String homeEnd = "InputHandler.homeEnd";
	
	/**
	 * Each action keeps this map rather than the editor, so it always acts on whatever editor
	 * holds at the moment it fires.
	 */
	private BackspaceAction backspaceAction = new BackspaceAction(this);
	private BackspaceWordAction backspaceWordAction = new BackspaceWordAction(this);
	private DeleteCharAction deleteAction = new DeleteCharAction(this);
	private DeleteWordAction deleteWordAction = new DeleteWordAction(this);
	private EndAction endAction = new EndAction(this, false);
	private DocumentEndAction documentEndAction = new DocumentEndAction(this, false);
	private SelectAllTextAction selectAllAction = new SelectAllTextAction(this);
	private EndAction selectEndAction = new EndAction(this, true);
	private DocumentEndAction selectDocEndAction = new DocumentEndAction(this, true);
	private InsertBreakAction insertBreakAction = new InsertBreakAction(this);
	private IndentAction insertTabAction = new IndentAction(this);
	private UnindentAction removeTabAction = new UnindentAction(this);
	private MoveLinesUpAction moveLineUpAction = new MoveLinesUpAction(this);
	/**
	 * The field named moveLineDownAction holds a DuplicateLineAction, and that is the action
	 * registered under "move-line-down".
	 */
	private DuplicateLineAction moveLineDownAction = new DuplicateLineAction(this);
	private HomeAction homeAction = new HomeAction(this, false);
	private DocumentHomeAction documentHomeAction = new DocumentHomeAction(this, false);
	private HomeAction selectHomeAction = new HomeAction(this, true);
	private DocumentHomeAction selectDocHomeAction = new DocumentHomeAction(this, true);
	private CaretRightAction nextCharAction = new CaretRightAction(this, false);
	private CaretDownAction nextLineAction = new CaretDownAction(this, false);
	private PageDownAction nextPageAction = new PageDownAction(this, false);
	private WordEndAction nextWordAction = new WordEndAction(this, false);
	private CaretRightAction selectNextCharAction = new CaretRightAction(this, true);
	private CaretDownAction selectNextLineAction = new CaretDownAction(this, true);
	private PageDownAction selectNextPageAction = new PageDownAction(this, true);
	private WordEndAction selectNextWordAction = new WordEndAction(this, true);
	private ToggleOverwriteAction overwriteAction = new ToggleOverwriteAction(this);
	private CaretLeftAction prevCharAction = new CaretLeftAction(this, false);
	private CaretUpAction prevLineAction = new CaretUpAction(this, false);
	private PageUpAction prevPageAction = new PageUpAction(this, false);
	private WordStartAction prevWordAction = new WordStartAction(this, false);
	private CaretLeftAction selectPrevCharAction = new CaretLeftAction(this, true);
	private CaretUpAction selectPrevLineAction = new CaretUpAction(this, true);
	private PageUpAction selectPrevPageAction = new PageUpAction(this, true);
	private WordStartAction selectPrevWordAction = new WordStartAction(this, true);
	private ToggleRectangularSelectionAction toggleRectAction = new ToggleRectangularSelectionAction(
			this);
	private BracketInsertAction insertCharAction = new BracketInsertAction(this);

	/**
	 * Registers 37 keys, each to its own action instance; no key is used twice, so no put replaces
	 * an earlier one.
	 */
	public EditorActionMap(EditorPanel editor) {
		this.editor = editor;
		put("backspace", backspaceAction);
		put("backspace-word", backspaceWordAction);
		put("delete", deleteAction);
		put("delete-word", deleteWordAction);
		put("end", endAction);
		put("select-all", selectAllAction);
		put("select-end", selectEndAction);
		put("document-end", documentEndAction);
		put("select-doc-end", selectDocEndAction);
		put("insert-break", insertBreakAction);
		put("insert-tab", insertTabAction);
		put("remove-tab", removeTabAction);
		put("move-line-up", moveLineUpAction);
		put("move-line-down", moveLineDownAction);
		put("home", homeAction);
		put("select-home", selectHomeAction);
		put("document-home", documentHomeAction);
		put("select-doc-home", selectDocHomeAction);
		put("next-char", nextCharAction);
		put("next-line", nextLineAction);
		put("next-page", nextPageAction);
		put("next-word", nextWordAction);
		put("select-next-char", selectNextCharAction);
		put("select-next-line", selectNextLineAction);
		put("select-next-page", selectNextPageAction);
		put("select-next-word", selectNextWordAction);
		put("overwrite", overwriteAction);
		put("prev-char", prevCharAction);
		put("prev-line", prevLineAction);
		put("prev-page", prevPageAction);
		put("prev-word", prevWordAction);
		put("select-prev-char", selectPrevCharAction);
		put("select-prev-line", selectPrevLineAction);
		put("select-prev-page", selectPrevPageAction);
		put("select-prev-word", selectPrevWordAction);
		put("toggle-rect", toggleRectAction);
		put("insert-char", insertCharAction);
	}
}
