/*
 * Popup that lists the gantt bars lying under a mouse point. showBarTooltip scans every row of the
 * given chart and asks each bar whether the event's component coordinates fall inside it. It
 * builds an HTML table of the hits, which the single centered label renders, then opens the popup
 * at the event's screen location.
 */
package unnamed;

import com.talvitec.model.system.GanttBar;
import com.talvitec.model.system.GanttChart;
import com.talvitec.model.system.GanttRow;

import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public final class BarTooltip extends JPopupMenu {
    private final JPanel panel = new JPanel();
    private final JLabel label = new JLabel("", JLabel.CENTER);
    
    public BarTooltip() {
        super();
        panel.add(label);
        add(panel);
    }
    
    public final void showBarTooltip(GanttChart chart, double p, MouseEvent e) {
        String text  = "<html><table>";
        String end   = "</table></html>";
        String table = "";
        for (int r=0; r<chart.noOfRows(); r++) {
            GanttRow row = chart.getRow(r);
            for (int bi=0; bi<row.noOfBars(); bi++) {
                GanttBar b = row.getFromNum(bi);
                if (b.insideBar(e.getPoint().x, e.getPoint().y)) {
                    // When no bar matches, text stays the bare table opening, so the label shows
                    // an empty table.
                    text = "<html><table><caption><b>"+row.label+"</b></caption>" +
                        "<tr><td>Time "+p+"</td></tr>";
                    table += "<tr><td>" + b.toString() + "</td></tr>";
                }
            }
       }
        
       label.setText(text + table + end);
       setLocation(e.getLocationOnScreen());
       setVisible(true);
    }
}
