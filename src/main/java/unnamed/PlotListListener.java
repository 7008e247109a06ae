/*
 * Callback that PlotManager fires when plots or their plotted data change.
 */
package unnamed;

import java.util.EventListener;

public interface PlotListListener extends EventListener {
    void onPlotListChanged();
}
