/*
 * Draws an element as a filled circle with a fixed radius of 5 around the point from getX2 and
 * getY2. Bounds, painting and hit tests all use that same center. onInserted stores the box for
 * slot i, and paintLabel and hitLabel later read the element back from store.objects at that slot.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.awt.Color;
import java.awt.Graphics2D;

public abstract class FixedCircleShape extends ElementRenderer {
    private final int radius = 5;
    private final int diameter = 10;

    public FixedCircleShape() {
        super(4);
    }

    @Override
    public final void onInserted(ElementStore store, Element label, int i) {
        // For center (100, 50): x1 = 95, y1 = 45, x2 = 106, y2 = 56, and the stored box is (94,
        // 44, 106, 56).
        double x1 = (double)(this.getX2(label) - this.radius);
        double y1 = (double)(this.getY2(label) - this.radius);
        double x2 = x1 + (double)this.diameter + 1.0D;
        double y2 = y1 + (double)this.diameter + 1.0D;
        store.setBounds(i, x1 - 1.0D, y1 - 1.0D, x2, y2);
    }

    @Override
    public final void paintLabel(ElementStore store, int i, Graphics2D g) {
        Element element = (Element)store.objects[i];
        int centerX = this.getX2(element);
        int centerY = this.getY2(element);
        Color oldC = ColorScheme.getInstance().borderColor;
        // The fill is the state color derived from the scheme's border color, and drawCircle
        // always outlines with the scheme's text color.
        Color newC = this.getStateColor(store, i, oldC);
        this.drawCircle(g, (double)centerX, (double)centerY, newC);
    }

    private void drawCircle(Graphics2D g, double centerX, double centerY, Color c) {
        double left = centerX - (double)this.radius;
        double top = centerY - (double)this.radius;
        g.setColor(c);
        g.fillOval((int)left, (int)top, this.diameter, this.diameter);
        g.setColor(ColorScheme.getInstance().textColor);
        g.drawArc((int)left, (int)top, this.diameter, this.diameter, 0, 360);
    }

    @Override
    public final boolean hitLabel(ElementStore store, int i, double x, double y) {
        Element element = (Element)store.objects[i];
        x -= (double)this.getX2(element);
        y -= (double)this.getY2(element);
        // 25 is the fixed radius squared, so rim points count as hits: offset (3, 4) gives 9 + 16
        // = 25.
        return x * x + y * y <= 25.0D;
    }

    @Override
    public final void setLabelHighlight(ElementStore store, int i, boolean highlight) {
        boolean useFlag = highlight;
        // Highlighting is kept as flag bit 1 in the store, and the element is repainted.
        store.setFlagBits(i, useFlag, 1);
        super.editor.repaintElement(i);
    }

    @Override
    protected final boolean isHighlightEnabled() {
        return false;
    }
}
