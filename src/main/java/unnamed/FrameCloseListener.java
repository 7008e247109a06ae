/*
 * Reverses a detach when the user closes the frame: the left component leaves the frame, which is
 * disposed but kept for reuse, and both components return to their panes with the split pane back
 * at the center.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class FrameCloseListener extends WindowAdapter {
    private DragHandler handler;

    FrameCloseListener(DragHandler dragHandler) {
        super();
        handler = dragHandler;
    }

    @Override
	public final void windowClosing(WindowEvent windowevent) {
        DetachableSplitPanel panel = handler.panel;
        panel.detachedFrame.remove(panel.leftComponent);
        panel.detachedFrame.dispose();
        panel.remove(panel.rightComponent);
        panel.leftPanel.add(panel.leftComponent);
        panel.rightPanel.add(panel.rightComponent);
        panel.add(panel.splitPane, "MAIN");
    }
}
