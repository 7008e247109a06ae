/*
 * Holds a plot's title, an ordered list of distinct variable names, and a random key that
 * PlotManager uses to look the plot up. filterDataSet picks the series for those variables out of
 * computed data, or builds empty series when no data exists yet. toConfiguration exports the title
 * and variables.
 */
package unnamed;

import com.talvitec.model.core2.DataSet2D;
import com.talvitec.model.core2.PlotConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class Plot {
    public String title;
    public PlotManager owner;

    private List<String> variables;
    public String key;

    public Plot(PlotManager owner, String title) {
        this.owner = owner;
        this.title = title;
        this.variables = new ArrayList<>();
        // The key is "Plot" followed by a random non-negative int.
        this.key = "Plot" + new Random().nextInt(Integer.MAX_VALUE);
    }

    private DataSet2D buildDataSet() {
        var dataset = new DataSet2D(title, "time", "Value");
        for (var verifyta : variables) {
            dataset.addData(verifyta, "pl");
        }
        return dataset;
    }

    /**
     * Throws RuntimeException unless the number of series whose title matches a variable equals
     * the number of variables; e.g. variables x and y with only x in the data fails.
     */
    public final DataSet2D filterDataSet(DataSet2D data) {
        if (data == null) {
            return buildDataSet();
        }

        var result = new DataSet2D(title, "time", "Value");
        int accepted = 0;

        for (var series : data) {
            if (hasVariable(series.getTitle())) {
                result.addData2D(series);
                ++accepted;
            }
        }

        if (accepted != variables.size()) {
            throw new RuntimeException("Tried plotting variable which is not present");
        }

        return result;
    }

    private boolean hasVariable(String verifyta) {
        for (var variable : variables) {
            if (variable.equals(verifyta)) {
                return true;
            }
        }

        return false;
    }

    public final void addVariable(String verifyta) {
        if (hasVariable(verifyta)) {
            return;
        }

        variables.add(verifyta);
    }

    public final PlotConfiguration toConfiguration() {
        // Read-only view of the live list, so later addVariable calls show through it.
        return new PlotConfiguration(title, Collections.unmodifiableList(variables));
    }
}
