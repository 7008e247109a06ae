/*
 * Unhooks the composer from its query list model while the window is closing, so list changes stop
 * creating or disposing plots.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowClosingHandler extends WindowAdapter {
    private PlotComposer owner;

    WindowClosingHandler(PlotComposer owner) {
        this.owner = owner;
    }

    @Override
    public final void windowClosing(WindowEvent event) {
        // The listener is removed before the model detaches from its own source.
        owner.queryListModel.removeQueryListener(owner.queryListListener);
        owner.queryListModel.detachListener();
    }
}
