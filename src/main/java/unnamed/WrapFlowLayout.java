/*
 * Lays out components left to right in wrapping rows and top-aligns each row. preferredLayoutSize
 * fits them into the container's current width: it takes the widest visible child as the width and
 * adds up row heights. layoutContainer lets FlowLayout place everything first, then regroups the
 * visible children into rows and moves each row to its topmost y.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

public final class WrapFlowLayout extends FlowLayout {

    public WrapFlowLayout() {
        // Left alignment with 5-pixel horizontal and vertical gaps.
        super (FlowLayout.LEFT, 5, 5);
    }

    public final Dimension preferredLayoutSize(Container target) {
        synchronized (target.getTreeLock()) {
            // Width is the widest single child, not a row's total, so the container can narrow
            // down to one column.
            Dimension dim = new Dimension(0, 0);
            Dimension d;
            Component m;

            final int ncomponents = target.getComponentCount();
            for (int i = 0; i < ncomponents; i++) {
                m = target.getComponent(i);
                if (m.isVisible()) {
                    d = m.getPreferredSize();
                    dim.width = Math.max(dim.width, d.width);
                }
            }

            final Insets insets = target.getInsets();
            
            final Dimension targetDim = target.getSize();
            // The usable width leaves out the insets and one gap on each side, the same margins
            // FlowLayout keeps.
            targetDim.width -= (insets.left + insets.right + getHgap() * 2);

            int x = 0;
            int rowHeight = 0;
            for (int i = 0; i < ncomponents; i++) {
                m = target.getComponent(i);
                if (m.isVisible()) {
                    d = m.getPreferredSize();

                    // A row wraps only when it already holds something, so an over-wide child
                    // still takes its own row; at usable width 100, children 60 and 60 wrap,
                    // because 65 + 60 exceeds 100.
                    if (x > 0 && x + d.width > targetDim.width) {
                        x = 0;
                        dim.height += rowHeight + getVgap();
                        rowHeight = 0;
                    }

                    rowHeight = Math.max(rowHeight, d.height);
                    x += d.width + getHgap();
                }
            }
            // Adds the height of the last row, which the loop never closes.
            dim.height += rowHeight;

            dim.width += insets.left + insets.right + getHgap() * 2;
            dim.height += insets.top + insets.bottom + getVgap() * 2;

            return dim;
        }
    }
    
    public final void layoutContainer(final Container target) {
        // FlowLayout centres children of unequal height within a row; this pass changes only their
        // y.
        super.layoutContainer(target);
        synchronized (target.getTreeLock()) {
            final Insets insets = target.getInsets();
            final int maxwidth = target.getWidth() -
                    (insets.left + insets.right + getHgap() * 2);
            final int ncomponents = target.getComponentCount();
            int x = 0;
            int start = 0;
            for (int i = 0; i < ncomponents; i++) {
                final Component m = target.getComponent(i);
                if (m.isVisible()) {
                    final int width = m.getWidth();
                    // Rows are rebuilt from the real widths, with a gap before every child but the
                    // first, so they match the rows FlowLayout formed.
                    if (x == 0 || (x + width <= maxwidth)) {
                        if (x > 0) {
                            x += getHgap();
                        }
                        x += width;
                    } else {
                        // Child i does not fit, so the row [start, i) is closed and i opens the
                        // next row.
                        layoutRow(target, start, i);
                        start = i;
                        x = width;
                    }
                }
            }
            
            // Flushes the final row; when no child is visible, nothing is moved.
            layoutRow(target, start, ncomponents);
        }
    }
    
    // Aligns the visible components in [start, end) to the topmost y of the row.
    private static void layoutRow(final Container target, final int start,
            final int end) {
        // This starting value is kept only when the range has no visible child, and then no
        // location is set.
        int topEdge = Integer.MAX_VALUE;
        for (int j = start; j < end; j++) {
            final Component m = target.getComponent(j);
            if (m.isVisible()) {
                topEdge = Math.min(topEdge, m.getY());
            }
        }
        for (int j = start; j < end; j++) {
            final Component m = target.getComponent(j);
            if (m.isVisible()) {
                m.setLocation(m.getX(), topEdge);
            }
        }
    }
    
}
