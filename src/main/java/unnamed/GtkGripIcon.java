/*
 * Paints a 3x3 grip tile for a matte border: one shadow pixel at the top-left and three highlight
 * pixels below and right of it, leaving the last row and column blank as spacing.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Icon to paint GTK grip.
 */
final class GtkGripIcon implements Icon {
    @Override
	public final void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(UIManager.getColor("controlShadow"));
        g.drawLine(x, y, x, y);
        g.setColor(UIManager.getColor("controlLtHighlight"));
        g.drawLine(x, y + 1, x + 1, y + 1);
        g.drawLine(x + 1, y + 1, x + 1, y);
    }
    @Override
	public final int getIconWidth() {
        return 3;
    }
    @Override
	public final int getIconHeight() {
        return 3;
    }
}
