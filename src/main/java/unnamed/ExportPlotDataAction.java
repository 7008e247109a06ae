/*
 * Saves every series of the plot to a text file chosen in a save dialog, writing one "x y" or
 * "x,y" line per point. The data title becomes a header line, and each series gets a "#" heading
 * line. Untitled series are numbered after the last titled one. An unwritable path is reported in
 * an error dialog rather than thrown.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Data2D;

import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.io.FileNotFoundException;
import java.io.PrintStream;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

final class ExportPlotDataAction extends AbstractAction
{
    private PlotState plot;

    ExportPlotDataAction(PlotState plot, String actionName) {
        super(actionName);
        this.plot = plot;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        FileChooser fc = new FileChooser(plot.dialogParent);
        fc.addFilter("txt","Text files (*.txt)");
        fc.addFilter("csv","Comma-Separated-Value Files (*.csv)");
        fc.setDirectory(Main.getExportDir());
        if (fc.showSaveDialog("Save plot data","csv")) {
            try {
                // The export directory is remembered as soon as a file is chosen, before anything
                // is written.
                Main.setExportDir(fc.selectedFile.getParentFile());
                PrintStream o = new PrintStream(fc.getPath());
                // The separator follows the chosen path's extension, not the selected filter: only
                // ".csv" gives commas, and any other extension gives spaces.
                boolean csv = fc.getPath().toLowerCase().endsWith(".csv");
                o.println("#### " + plot.data.getTitle());
                // For the titles "A", "", "" the headings come out "A #1", "A #2", "A #3": a
                // titled series resets n to 0, and each untitled one uses the last title with n+1.
                String title = null;
                int n = 1;
                for (Data2D d : plot.data) {
                    String t = d.getTitle();
                    if (t == null || t.length() <= 0)
                        t = title + " #" + (n+1);
                    else {
                        title = t;
                        n = 0;
                        t += " #" + (n + 1);
                    }
                    o.println("# " + t);
                    for (Point2D.Double p : d) {
                        o.print(p.x);
                        if (csv) o.print(","); else o.print(" ");
                        o.println(p.y);
                    }
                    n++;
                }
                o.close();
            } catch (FileNotFoundException e) {
                JOptionPane.showMessageDialog(null, "Could not write file: " + e.getMessage(),
                        "Save plot data", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
