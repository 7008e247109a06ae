/*
 * Callback that PlotManager fires through firePlotsChanged.
 */
package unnamed;

import java.util.EventListener;

public interface PlotsChangedListener extends EventListener {
    void plotsChanged();
}
