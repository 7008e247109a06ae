/*
 * Keeps PlotManager's trajectory data in step with the trace list: added or changed rows trigger
 * requests for missing transition trajectories, while removed rows only refresh the plots. All
 * requests share the owner's cancel token, and the plots are refreshed once every request has
 * finished.
 */
package unnamed;

import com.talvitec.engine.CancellableToken;
import com.talvitec.engine.SwingFuture;
import com.talvitec.gui.Main;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

final class TraceChangeListener implements ListDataListener {
    private PlotManager owner;

    TraceChangeListener(PlotManager owner) {
        this.owner = owner;
    }

    private void updateTrajectories(ListDataEvent e) {
        // Created on first use and kept on the owner for all later requests.
        if (owner.cancelToken == null) {
            owner.cancelToken = new CancellableToken(SwingEventDispatcher.INSTANCE);
        }

        var futures = new ArrayList<SwingFuture<?>>();
        // Holds the latest failure, so it is reported once, after all requests finish.
        var exHolder = new AtomicReference<Throwable>();
        // Visits each odd row below index1; e.g. when rows 3..4 are added, rows 1 and 3 are
        // visited.
        for (int i = 1; i < e.getIndex1(); i += 2) {
            var e2 = owner.trace.getTraceElement(i);
            if (e2.getTrajectory() == null) {
                futures.add(owner.engine.getConcreteTrajectory(owner.system, e2.getStart(), e2.getDelay())
                        .setCancelToken(owner.cancelToken)
                        .swingExceptionally(exHolder::set)
                        .swingAccept(e2::setTrajectory));
            }
        }
        SwingFuture.allOf(futures.toArray(new SwingFuture[0]))
                .setCancelToken(owner.cancelToken)
                .swingRun(() -> {
                    owner.firePlotListChanged();
                    if (exHolder.get() != null) {
                        Main.errorDialog.handleThrowable(exHolder.get());
                    }
                });
    }

    @Override
    public final void intervalAdded(ListDataEvent e) {
        updateTrajectories(e);
        // The old extension started from a state that is no longer the last one.
        owner.extendedData = null;
    }

    @Override
    public final void intervalRemoved(ListDataEvent e) {
        owner.firePlotListChanged();
    }

    @Override
    public final void contentsChanged(ListDataEvent e) {
        updateTrajectories(e);
    }
}
