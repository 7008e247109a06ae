/*
 * Disposes every plot node once the composer window has been closed and disposed.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter {
    private PlotComposer owner;

    WindowCloseHandler(PlotComposer owner) {
        this.owner = owner;
    }

    @Override
    public final void windowClosed(WindowEvent event) {
        // Fires after DISPOSE_ON_CLOSE has released the window.
        for (PropertyNode plot : owner.queryPlots) {
            plot.dispose();
        }
    }
}
