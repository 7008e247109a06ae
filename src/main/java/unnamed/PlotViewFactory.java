/*
 * Picks the plot view for a data set: JFreePlotView when the main options enable it and no series
 * type contains "i" or "a", and PlotState otherwise.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Data2D;
import com.talvitec.model.core2.DataSet2D;

import java.awt.Frame;
import java.util.Iterator;

public final class PlotViewFactory {
    public static PlotContainer create(Frame owner, DataSet2D dataSet) {
        return Main.mainOptions.jfreechart && isChartable(dataSet) ? new JFreePlotView(dataSet) : new PlotState(owner, dataSet);
    }

    private static boolean isChartable(DataSet2D d) {
        String[] types = new String[] { "i", "a" };
        // The loop returns false at the first type containing either code, so an empty set counts
        // as chartable.
        for (Iterator i = d.iterator(); i.hasNext();) {
            Data2D data = (Data2D) i.next();
            for (String type: types) {
                if (data.getType().contains(type))
                        return false;
            }
        }
        return true;
    }
}
