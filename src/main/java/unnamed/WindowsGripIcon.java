/*
 * Paints a 4x4 grip tile in look-and-feel colors. Light highlight pixels form the top-left corner,
 * a highlight pixel sits at (1,1), and shadow pixels at (1,2), (2,2) and (2,1) form the
 * bottom-right corner. The last row and column are left empty for spacing.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Icon to paint Windows grip.
 */
final class WindowsGripIcon implements Icon {
    @Override
	public final void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(UIManager.getColor("controlLtHighlight"));
        g.drawLine(x, y, x + 1, y);
        g.drawLine(x, y + 1, x, y + 1);
        g.setColor(UIManager.getColor("controlHighlight"));
        g.drawLine(x + 1, y + 1, x + 1, y + 1);
        g.setColor(UIManager.getColor("controlShadow"));
        g.drawLine(x + 1, y + 2, x + 2, y + 2);
        g.drawLine(x + 2, y + 2, x + 2, y + 1);
    }
    @Override
	public final int getIconWidth() {
        return 4;
    }
    @Override
	public final int getIconHeight() {
        return 4;
    }
}
