/*
 * Keeps the plots for a concrete trace and the trajectory data they draw from. reset rebuilds the
 * plots from the system's document, requests the initial trajectory, and attaches a
 * TraceChangeListener to the trace, which fetches trajectories for new transitions.
 * computeTrajectory adds an extension beyond the last state. getComputedData joins all of these
 * into one data set, and listeners stored in listeners are told through firePlotListChanged or
 * firePlotsChanged. Methods that fire are expected to run on the event dispatch thread.
 */
package unnamed;

import com.talvitec.engine.CancellableToken;
import com.talvitec.engine.ConcreteTraceElement;
import com.talvitec.engine.Engine;
import com.talvitec.gui.Main;
import com.talvitec.model.core2.DataSet2D;
import com.talvitec.model.core2.PlotConfiguration;
import com.talvitec.model.core2.Series;
import com.talvitec.model.core2.Trajectory;
import com.talvitec.model.system.TalvitecSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public class PlotManager {

    /**
     * Trajectory from the initial state with zero delay; null until the engine answers after
     * reset.
     */
    public DataSet2D trajectoryData = null;
    /**
     * Trajectory that extends past the last state; cleared whenever rows are added to the trace.
     */
    public DataSet2D extendedData = null;
    public final EventListenerList listeners = new EventListenerList();
    /**
     * Plot keys in creation order; plots maps each key to its Plot.
     */
    public final List<String> plotNames = new ArrayList<>();
    public final HashMap<String, Plot> plots = new HashMap<>();
    public ConcreteTraceModel trace;

    Engine engine;
    TalvitecSystem system;
    private double maxDelay = 0;
    CancellableToken cancelToken;
    private final TraceChangeListener traceListener = new TraceChangeListener(this);

    public final Plot addPlot(String name) {
        if (name == null || name.isBlank()) {
            name = "Untitled Plot";
        }
        var plot = new Plot(this, name);
        plots.put(plot.key, plot);
        plotNames.add(plot.key);

        firePlotListChanged();
        return plot;
    }

    /**
     * True when assertions are disabled for this class.
     */
    final static boolean $assertionsOff = !PlotManager.class.desiredAssertionStatus();

    public final void firePlotListChanged() {
        assert SwingUtilities.isEventDispatchThread() || $assertionsOff;
        fireEvent(PlotListListener.class, PlotListListener::onPlotListChanged);
    }

    public final void firePlotsChanged() {
        assert SwingUtilities.isEventDispatchThread() || $assertionsOff;
        fireEvent(PlotsChangedListener.class, PlotsChangedListener::plotsChanged);
    }

    private <T> void fireEvent(Class<T> cls, Consumer<T> invoke) {
        var listeners = this.listeners.getListenerList();
        // EventListenerList stores the class and the listener in alternating slots, so stepping
        // back by two visits the most recently added listener first and matches only listeners
        // registered under cls.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == cls) {
                var listener = cls.cast(listeners[i + 1]);
                invoke.accept(listener);
            }
        }
    }

    /**
     * state, e and trace must be non-null because each is used unconditionally below; sys may be
     * null, in which case no plots are built.
     */
    public final void reset(TalvitecSystem sys, Engine e, ConcreteTraceModel trace, ConcreteTraceElement state) {
        assert SwingUtilities.isEventDispatchThread() || $assertionsOff;

        if (this.trace != null) {
            // Detached from the old trace so its events no longer update this manager.
            this.trace.removeListDataListener(traceListener);
        }

        plots.clear();
        plotNames.clear();
        this.trace = trace;
        system = sys;
        engine = e;
        trajectoryData = null;

        if (system != null) {
            // Plots from the document's trajectories are added directly without firing, while
            // plots from concrete plot configurations go through addPlot, which fires once per
            // plot.
            for (Trajectory dataset : system.getDocument().getTrajectoryList().getChildrenAs(Trajectory.class)) {
                var plot = new Plot(this, dataset.getTitle());
                for (var data : dataset.getChildrenAs(Series.class)) {
                    plot.addVariable(data.getExpression());
                }

                plots.put(plot.key, plot);
                plotNames.add(plot.key);
            }

            for (var cfg : system.getDocument().getConcretePlots()) {
                var plot = this.addPlot(cfg.title);
                for (var verifyta : cfg.variables) {
                    plot.addVariable(verifyta);
                }
            }
        }

        // The data and maxDelay are stored on the event thread when the result arrives, and then
        // listeners are told; failures go to the error dialog.
        this.engine.getConcreteTrajectory(this.system, state.getStart(), 0.0).swingExceptionally(Main.errorDialog::handleThrowable).swingAccept((dataSet2D -> {
            trajectoryData = dataSet2D;
            this.maxDelay = state.getMaxDelay();
            firePlotListChanged();
        }));

        trace.addListDataListener(traceListener);
    }

    public final void computeTrajectory(double delay) {
        // The last row is an even row, the trace's final state.
        var start = trace.getStateAt(trace.getSize() - 1);
        engine.getConcreteTrajectory(system, start, delay).swingExceptionally(Main.errorDialog::handleThrowable).swingAccept(tran -> {
            extendedData = tran;
            firePlotListChanged();
        });
    }

    /**
     * The plot data of the whole trace: the initial trajectory, each transition's trajectory and
     * the extension past the last state, joined series by series. Null before the first arrives.
     */
    public final DataSet2D getComputedData() {
        if (trajectoryData == null)
            return null;
        var parts = new ArrayList<DataSet2D>();
        parts.add(trajectoryData);
        // Odd rows are the transitions, e.g. with 5 rows this visits rows 1 and 3; transitions
        // that have no trajectory yet are skipped.
        for (int i = 1; trace != null && i < trace.getSize(); i += 2) {
            var part = trace.getTraceElement(i).getTrajectory();
            if (part != null)
                parts.add(part);
        }
        if (extendedData != null)
            parts.add(extendedData);
        var result = new DataSet2D(trajectoryData.getTitle(), trajectoryData.getXLabel(), trajectoryData.getYLabel());
        // Only series titled in trajectoryData appear, and each gathers matching points from every
        // part in order: initial, then transitions, then extension.
        for (var series : trajectoryData) {
            var joined = result.addData(series.getTitle(), series.getType());
            joined.setColor(series.getColor());
            for (var part : parts)
                for (var s : part)
                    if (s.getTitle().equals(series.getTitle()))
                        for (var p : s)
                            joined.add(p.x, p.y);
        }
        return result;
    }

    public final List<PlotConfiguration> getPlotConfigurations() {
        // Returns null, not an empty list, when there are no plots.
        if (plots.isEmpty())
            return null;

        return plotNames.stream().map(plots::get).map(Plot::toConfiguration).collect(Collectors.toList());
    }

    public final Plot getPlot(String plotName) {
        return plots.get(plotName);
    }

}
