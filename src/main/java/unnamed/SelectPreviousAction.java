/*
 * Moves the popup list's selection back one entry and wraps. The size is added before subtracting
 * one so the remainder never goes negative; with 5 entries, index 0 goes to 4.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SelectPreviousAction extends AbstractAction {
	private AutocompletePopup popup;

	SelectPreviousAction(AutocompletePopup popup){
		super();
		this.popup = popup;
	}

	public final void actionPerformed(ActionEvent event){
		int index = (this.popup.list.getSelectedIndex() + this.popup.list.getModel().getSize() - 1) % this.popup.list.getModel().getSize();
		this.popup.list.setSelectedIndex(index);
		this.popup.list.ensureIndexIsVisible(index);
	}
}
