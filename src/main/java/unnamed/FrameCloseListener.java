package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class FrameCloseListener extends WindowAdapter {
    private DragHandler handler;

    FrameCloseListener(DragHandler dragHandler) {
        super();
        handler = dragHandler;
    }

    /**
     * Reverses the detach in mouseReleased. The frame is disposed but kept, so the next drag
     * reuses it.
     */
    @Override
	public final void windowClosing(WindowEvent windowevent) {
        DetachableSplitPanel jp1 = handler.panel;
        jp1.detachedFrame.remove(jp1.leftComponent);
        jp1.detachedFrame.dispose();
        // The right component leaves the center before the split pane takes that place again.
        jp1.remove(jp1.rightComponent);
        jp1.leftPanel.add(jp1.leftComponent);
        jp1.rightPanel.add(jp1.rightComponent);
        jp1.add(jp1.splitPane, "MAIN");
    }
}
