/*
 * Handles hyperlink events on an AntialiasedEditorPane. Activating a link hands its URL text to
 * Main.openBrowser. Entering and leaving a link swaps the pane's cursor to a hand and back.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.Cursor;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public final class HyperlinkCursorListener implements HyperlinkListener
{
    public HyperlinkCursorListener(AntialiasedEditorPane pane)
    {
        this.pane = pane;
        // Both cursors are fetched once here. The default one is overwritten each time a link is
        // entered.
        handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        defaultCursor = Cursor.getDefaultCursor();
    }

    /** Opens activated links in the browser and shows a hand cursor over links. */
    @Override
    public final void hyperlinkUpdate(HyperlinkEvent event)
    {
        HyperlinkEvent.EventType type = event.getEventType();
        if (type == HyperlinkEvent.EventType.ACTIVATED)
        {
            Main.openBrowser(event.getURL().toString());
        }
        else if (type == HyperlinkEvent.EventType.ENTERED)
        {
            // Saving the pane's current cursor on entry means the exit restores whatever cursor
            // was showing before, not necessarily the system default.
            defaultCursor = pane.getCursor();
            pane.setCursor(handCursor);
        }
        else if (type == HyperlinkEvent.EventType.EXITED)
        {
            pane.setCursor(defaultCursor);
        }
    }

    private AntialiasedEditorPane pane;
    private Cursor handCursor;
    private Cursor defaultCursor;
}
