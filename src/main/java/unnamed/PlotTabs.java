/*
 * Keeps a tabbed pane of plot views in step with a PlotManager's plot list. setSystem must be
 * called first: it stores the manager and registers this panel for list-change events. On each
 * event onPlotListChanged reads the manager's plots, plotNames and computed data. It drops tabs
 * whose key no longer resolves to a plot, refreshes the rest with freshly filtered data and new
 * headers, then appends a tab for each name in plotNames not yet shown. The panel hides itself
 * while the manager has no plots.
 */
package unnamed;

import com.talvitec.model.core2.DataSet2D;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PlotTabs extends JPanel implements PlotListListener {
    /**
     * Every tab component is cast to PlotView in onPlotListChanged, and its key names its plot in
     * the manager.
     */
    public JTabbedPane tabs = new JTabbedPane();
    /**
     * Null until setSystem runs; onPlotListChanged dereferences it without a check.
     */
    private PlotManager system;

    public PlotTabs() {
        add(tabs);
    }

    /**
     * Connects this panel to its plot manager and registers it as a listener.
     *
     * @param system PlotManager backend for the PlotTab panel
     */
    public final void setSystem(final PlotManager system) {
        this.system = system;
        system.listeners.add(PlotListListener.class, this);
    }

    @Override
    public void onPlotListChanged() {
        // Fetched once and filtered per plot below, so every tab built or refreshed in this pass
        // uses the same data.
        final DataSet2D dataSet = system.getComputedData();
        // Returns before touching the tabs, so existing tabs stay in the pane while the panel is
        // hidden.
        if (system.plots.isEmpty()) {
            setVisible(false);
            return;
        } else {
            setVisible(true);
        }

        final Set<String> keysPresent = new HashSet<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            final PlotView plotView = (PlotView) tabs.getComponentAt(i);
            final Plot p = system.getPlot(plotView.getKey());
            // The key is recorded before the null check, so the second loop also skips keys of
            // tabs removed here.
            keysPresent.add(plotView.getKey());
            // Check if the plot was removed
            if (p == null) {
                tabs.remove(i);
                // Removing tab i shifts the following tabs down by one. Stepping back keeps the
                // next tab from being skipped.
                --i;
                continue;
            }
            plotView.setDataSet(p.filterDataSet(dataSet));
            plotView.refresh();
            // Headers are rebuilt on every change so an edited title shows up on the tab.
            final TabHeader header = new TabHeader(p, system);
            tabs.setTabComponentAt(i, header);
        }

        // Add new plots
        for (String ref : system.plotNames) {
            if (!keysPresent.contains(ref)) {
                final Plot p = system.getPlot(ref);
                final PlotView plotView = PlotViewFactory.create(null, p.filterDataSet(dataSet));
                plotView.prepare();
                tabs.addTab(p.title, (Component) plotView);
                plotView.setKey(p.key);
                plotView.refresh();
                final TabHeader header = new TabHeader(p, system);
                // addTab appended the view, so indexOfComponent finds the index to attach its
                // header to.
                tabs.setTabComponentAt(tabs.indexOfComponent((Component) plotView), header);
                tabs.setSelectedComponent((Component) plotView);
            }
        }

        updateUI();
    }
}
