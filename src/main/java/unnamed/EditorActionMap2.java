/*
 * Action map that removes the clipboard copy, paste and cut keys when it is constructed.
 */
package unnamed;

import javax.swing.ActionMap;

public final class EditorActionMap2 extends ActionMap {
	public EditorActionMap2() {
		remove("clipboard-copy");
		remove("clipboard-paste");
		remove("clipboard-cut");
	}
}
