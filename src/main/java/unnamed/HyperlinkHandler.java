package unnamed;

import java.awt.Cursor;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Handles hyperlink clicking/cursor events for a panel, opening target in
 * a browser when clicked, and indicating impact by a mouse cursor shape
 * change.
 */
public final class HyperlinkHandler implements HyperlinkListener {
	
	private Cursor defaultCursor, handCursor;
	private AntialiasedEditorPane control;
	
	public HyperlinkHandler(AntialiasedEditorPane ctrl) {
		super();
		this.control = ctrl;
		defaultCursor = Cursor.getDefaultCursor();
		handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	}


	@Override
	public final void hyperlinkUpdate(HyperlinkEvent hle) {
	    HyperlinkEvent.EventType type = hle.getEventType();
	    if (type == HyperlinkEvent.EventType.ACTIVATED) {
	    	// Activation opens the link through BrowserUtil, which falls back to OS commands.
	    	BrowserUtil.browse(hle.getURL());
	    } else if (type == HyperlinkEvent.EventType.ENTERED) {
	      // The cursor current at entry is stored, so leaving the link restores that cursor rather
	      // than always the default.
	      defaultCursor = this.control.getCursor();
	      this.control.setCursor(handCursor);
	    } else if (type == HyperlinkEvent.EventType.EXITED) {
	      this.control.setCursor(defaultCursor);
	    }
	  }
}
