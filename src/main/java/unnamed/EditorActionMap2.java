package unnamed;

import org.syntax.jedit.EditActionMap;

/**
 * The editor's action map with the clipboard copy, paste and cut actions removed.
 */
public final class EditorActionMap2 extends EditActionMap {
	public EditorActionMap2() {
		remove("clipboard-copy");
		remove("clipboard-paste");
		remove("clipboard-cut");
	}
}
