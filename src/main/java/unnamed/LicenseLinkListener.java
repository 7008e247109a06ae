/*
 * Opens the given URL in a browser through Main when the component it listens to is clicked.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

final class LicenseLinkListener extends MouseInputAdapter {

	private String url;

	LicenseLinkListener(String url) {
		this.url = url;
	}

	@Override
	public final void mouseClicked(MouseEvent event) {
		Main.openBrowser(this.url);
	}

}
