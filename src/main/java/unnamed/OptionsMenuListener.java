/*
 * Reloads the query editor from its query each time the options popup closes, so the icon and the
 * enabled states match any settings changed there.
 */
package unnamed;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

final class OptionsMenuListener implements PopupMenuListener {
	private QueryEditor owner;

	OptionsMenuListener(QueryEditor owner) {
		this.owner = owner;
	}

	@Override
	public final void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
	}

	@Override
	public final void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
		owner.refreshFromQuery();
	}

	@Override
	public final void popupMenuCanceled(PopupMenuEvent evt) {
	}
}
