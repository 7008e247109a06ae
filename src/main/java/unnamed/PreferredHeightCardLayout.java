package unnamed;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * Reports the width CardLayout computes, but the height of the visible card plus the parent's top
 * and bottom insets. If no card is visible, the superclass height is kept.
 */
final class PreferredHeightCardLayout extends CardLayout
{
    /** Uses the preferred height of the visible card instead of the tallest one. */
    @Override
    public final Dimension preferredLayoutSize(Container parent)
    {
        Dimension dim = super.preferredLayoutSize(parent);
        for (Component comp : parent.getComponents())
        {
            if (comp.isVisible())
            {
                Insets insets = parent.getInsets();
                dim.height = comp.getPreferredSize().height + insets.top + insets.bottom;
            }
        }
        return dim;
    }
}
