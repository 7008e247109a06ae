/*
 * Paints a 4x4 grip tile as a diagonal of single pixels, highlight at offsets 0 and 2 and dark
 * shadow at 1 and 3, in look-and-feel colors; a matte border repeats it across the panel top.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Icon to paint Default grip.
 */
final class DefaultGripIcon implements Icon{
    @Override
	public final void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(UIManager.getColor("controlHighlight"));
        g.drawLine(x, y, x, y);
        g.drawLine(x + 2, y + 2, x + 2, y + 2);
        g.setColor(UIManager.getColor("controlDkShadow"));
        g.drawLine(x + 1, y + 1, x + 1, y + 1);
        g.drawLine(x + 3, y + 3, x + 3, y + 3);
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
