/*
 * Bridges query list events to the composer: an added query gets a plot node, a removed query has
 * its plot node disposed.
 */
package unnamed;

import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryListListener;

final class QueryChangeListener implements QueryListListener {
    private PlotComposer owner;

    QueryChangeListener(PlotComposer owner) {
        this.owner = owner;
    }

    public final void queryAdded(Query query, int index) {
        owner.addQueryPlot(query, owner.queryListModel);
    }

    public final void queryRemoved(Query query, int index) {
        for (PropertyNode plot : owner.queryPlots) {
            // Matches by identity, unlike the equals test in PlotComposer's replace handler.
            if (plot.query == query) {
                plot.dispose();
            }
        }
    }
}
