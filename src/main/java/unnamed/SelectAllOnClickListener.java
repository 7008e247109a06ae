/*
 * Mouse listener that selects the whole description text of a message dialog on any click, ready
 * for copying.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SelectAllOnClickListener extends MouseAdapter {
	private MessageDialog dialog;

	SelectAllOnClickListener(MessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		dialog.descriptionField.selectAll();
	}
}
