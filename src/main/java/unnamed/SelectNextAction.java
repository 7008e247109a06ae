/*
 * Moves the popup list's selection to the next entry and wraps. With 5 entries, index 4 goes to 0,
 * and no selection (-1) also goes to 0.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SelectNextAction extends AbstractAction {
	private AutocompletePopup popup;

	SelectNextAction(AutocompletePopup popup) {
		super();
		this.popup = popup;
	}

	public final void actionPerformed(ActionEvent event) {
		int index = (this.popup.list.getSelectedIndex() + 1) % this.popup.list.getModel().getSize();
		this.popup.list.setSelectedIndex(index);
		this.popup.list.ensureIndexIsVisible(index);
	}
}
