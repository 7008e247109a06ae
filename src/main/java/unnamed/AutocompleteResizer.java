package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Hides the completion popup when the window under it moves or changes size, when the edited
 * field loses the focus and when it is clicked, as the popup would no longer sit at the caret.
 */
final class AutocompleteResizer extends MouseAdapter implements ComponentListener, FocusListener {
	private final AutocompleteHost host;

	AutocompleteResizer(AutocompleteHost host) {
		this.host = host;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		host.hide();
	}

	@Override
	public void focusLost(FocusEvent e) {
		host.hide();
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void componentResized(ComponentEvent e) {
		host.hide();
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		host.hide();
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		host.hide();
	}
}
