package unnamed;

import com.talvitec.model.system.GanttChart;
import com.talvitec.model.system.TalvitecSystem;

/**
 * Holds its own clone of the gantt chart of a system.
 */
public class GanttModel {
    /** width of the chart, in scalable units */
    public double scale = 0.0;

    /** the chart displayed by the viewer */
    public final GanttChart chart;

    /**
     * Works on a clone of the system's chart. A clone failure is rethrown unchecked, so
     * construction then fails.
     */
    public GanttModel(TalvitecSystem sys) {     
        try {
            chart = (GanttChart)sys.getGanttChart().clone();
        } catch (CloneNotSupportedException e) {
            // this should not happen
            throw new RuntimeException(e);
        }
    }
}
