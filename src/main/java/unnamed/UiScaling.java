/*
 * Enlarges Swing UI elements by a scale factor.
 */
package unnamed;

import java.awt.Font;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTreeUI;

public final class UiScaling {

    /**
     * Applies only to trees whose UI is a BasicTreeUI. The icons and indents are derived from the
     * UIManager defaults rather than the tree's current values, so repeated calls with the same
     * factor do not compound.
     */
    public static void scaleTree(JTree tree, double boost) {
        if (tree.getUI() instanceof BasicTreeUI) {
            BasicTreeUI ui = (BasicTreeUI) tree.getUI();
            ui.setExpandedIcon(ScaledIcon.scaled(UIManager.getIcon("Tree.expandedIcon"), boost));
            ui.setCollapsedIcon(ScaledIcon.scaled(UIManager.getIcon("Tree.collapsedIcon"), boost));
            ui.setLeftChildIndent((int) Math.round(UIManager.getInt("Tree.leftChildIndent") * boost));
            ui.setRightChildIndent((int) Math.round(UIManager.getInt("Tree.rightChildIndent") * boost));
        }
    }

    /**
     * Returns the font itself when it is null or the factor is 1.0. A 12-point font with a factor
     * of 1.5 becomes 18 points.
     */
    public static Font scaleFont(Font font, double boost) {
        if (font == null || boost == 1.0)
            return font;
        
        Font result = font.deriveFont((float) (font.getSize2D() * boost));
        // Rewrapping keeps the UIResource marker, so a later look-and-feel update still treats the
        // font as a default it may replace.
        if (font instanceof UIResource)
            result = new FontUIResource(result);
        
        return result;
    }

}
