/*
 * Imports queries into the owner panel from the file its getExportFile returns; any I/O or URI
 * failure is rethrown unchecked as a RuntimeException.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
final class OpenHelpAction extends AbstractAction {
	private QueryPanel owner;

	OpenHelpAction(QueryPanel owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		try {
			this.owner.importQueries(this.owner.getExportFile());
		} catch (IOException | URISyntaxException e1) {
			throw new RuntimeException(e1);
		}
	}

}
