/*
 * Whenever either query text area gains focus, makes the next edit start a fresh command instead
 * of a merged one.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class FocusMergeListener extends FocusAdapter {
	private QueryEditor owner;

	FocusMergeListener(QueryEditor owner) {
		this.owner = owner;
	}

	@Override
	public final void focusGained(FocusEvent evt) {
		owner.mergeNextEdit = false;
	}
}
