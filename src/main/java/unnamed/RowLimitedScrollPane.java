/*
 * Scroll pane whose preferred height follows a text view's content but stops growing after a set
 * number of text lines, six unless changed. Past that point the content scrolls instead of the
 * pane growing. A view that is not a text component, or an explicitly set preferred size, keeps
 * the ordinary JScrollPane size.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

public class RowLimitedScrollPane extends JScrollPane {

    private int rowCount = 6;

    public RowLimitedScrollPane() {
        super();
    }

    public RowLimitedScrollPane(final Component view) {
        super(view);
    }

    public final void setRowCount(int rows) {
        this.rowCount = rows;
        // The row limit changes the preferred size, so layout is requested again.
        this.revalidate();
    }

    @Override
    public boolean isValidateRoot() {
        // Returning false makes revalidate continue past this pane, so its parent re-lays out when
        // the preferred height changes.
        return false;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        Component visibleComp = getViewport().getView();

        if (!isPreferredSizeSet() && visibleComp instanceof JTextComponent) {
            JTextComponent text = (JTextComponent) visibleComp;
            final int actualHeight = text.getPreferredSize().height;
            final int superHeight = dim.height;
            // delta is whatever the pane adds around the view, such as borders; it is kept on top
            // of the capped height.
            final int delta = superHeight - actualHeight;
            final Insets insets = text.getInsets();

            // E.g. with 16-pixel lines, 6 rows and insets of 2 and 2, the cap is 100: a 40-pixel
            // text stays 40 and a 300-pixel text is held at 100, with delta added to both.
            dim.height = Math.min(actualHeight,
                    text.getFontMetrics(text.getFont()).getHeight()
                    * rowCount + insets.top + insets.bottom) + delta;
        }

        return dim;
    }
}
