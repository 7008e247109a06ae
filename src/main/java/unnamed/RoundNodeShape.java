/*
 * Base for renderers that draw a node as a circle whose radius is the breakWidth argument, filled
 * with a state color and outlined with a coverage color. The arc and ellipse are single objects
 * that every paint call resets and redraws, so all drawing through one instance shares them. The
 * listener sends model changes back to this renderer.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;

public abstract class RoundNodeShape extends ElementRenderer {
    private int radius;
    private int diameter;
    private Arc2D arc;
    private Ellipse2D circle;
    protected OwnerEventListener listener;

    public RoundNodeShape(int inverseRed, int breakWidth) {
        super(inverseRed);
        this.arc = new Arc2D.Double(0);
        this.circle = new Ellipse2D.Double();
        this.listener = new OwnerEventListener(this);
        this.radius = breakWidth;
        this.diameter = breakWidth * 2;
    }

    /**
     * Helper for subclasses that draws only an outline, at a fixed radius of 8 whatever the radius
     * field holds.
     */
    protected final void drawCircle(Graphics2D g, double centerX, double centerY, Color c) {
        this.circle.setFrame(centerX - 8.0D, centerY - 8.0D, 16.0D, 16.0D);
        g.setColor(c);
        g.draw(this.circle);
    }

    protected final void drawArc(Graphics2D g, double centerX, double centerY, Color c, int start, int extension) {
        // Uses a fixed radius of 5; closure type 0 is Arc2D.OPEN, so no chord or pie lines are
        // drawn.
        this.arc.setArcByCenter(centerX, centerY, 5.0D, start, extension, 0);
        g.setColor(c);
        g.draw(this.arc);
    }

    @Override
    public final void onInserted(ElementStore store, Element label, int i) {
        double x1 = (double)(this.getX2(label) - this.radius);
        double y1 = (double)(this.getY2(label) - this.radius);
        double x2 = x1 + (double)this.diameter;
        double y2 = y1 + (double)this.diameter;
        // With radius 6 at center (100, 50): x1 = 94, y1 = 44, x2 = 106, y2 = 56, and the stored
        // box is (93, 43, 108, 58).
        store.setBounds(i, x1 - 1.0D, y1 - 1.0D, x2 + 2.0D, y2 + 2.0D);
    }

    @Override
    public void paintLabel(ElementStore store, int i, Graphics2D g) {
        Element element = (Element)store.objects[i];
        int centerX = this.getX2(element);
        int centerY = this.getY2(element);
        Color oldC = (Color)element.getPropertyValue("color");
        // An empty coverage color falls back to the scheme's text color; the "color" property must
        // hold a Color or null for the cast above.
        Color newC = (Color)this.getCoverageColor(store, i).orElse(ColorScheme.getInstance().textColor);
        int r = this.radius;
        this.drawCircle(g, (double)centerX, (double)centerY, this.getStateColor(store, i, oldC), newC, r);
    }

    private void drawCircle(Graphics2D g, double centerX, double centerY, Color oldC, Color newC, int radius) {
        this.circle.setFrame(centerX - (double)radius, centerY - (double)radius, (double)(radius + radius), (double)(radius + radius));
        g.setColor(oldC);
        g.fill(this.circle);
        g.setColor(newC);
        g.draw(this.circle);
    }

    @Override
    public final boolean hitLabel(ElementStore store, int i, double x, double y) {
        Element element = (Element)store.objects[i];
        x -= (double)this.getX2(element);
        y -= (double)this.getY2(element);
        return x * x + y * y <= (double)(this.radius * this.radius);
    }
}
