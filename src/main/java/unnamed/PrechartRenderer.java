/*
 * Draws and hit-tests a prechart as a dashed, pointed box spanning the x positions of its
 * instances, with a small circle for each instance on the header line. The box runs from
 * headerOffset down to the prechart's y property, and is never shorter than prechartMinY. The same
 * range and height calculations feed painting, hit testing and the stored bounds, so the three
 * stay in step. Listeners on the prechart and on an instance's x keep the view updated when the
 * model changes.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.LscConstants;
import com.talvitec.model.core2.lsc.LscNode;
import com.talvitec.model.core2.lsc.Prechart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

public final class PrechartRenderer extends ElementRenderer implements LscConstants {
    /**
     * Smallest box height, used when the prechart's y lies less than this far below the header.
     */
    private int prechartMinY = 30;
    /**
     * Y of the header line: the box top and the centre of every instance circle.
     */
    private int headerOffset = 30;
    /**
     * Extra width added on each side of the outermost instances.
     */
    private int horizontalPadding = 20;
    private int instanceDotRadius = 6;
    private ModelChangeListener modelListener = new ModelChangeListener(this);
    private InstanceMoveListener instanceListener = new InstanceMoveListener(this);

    public PrechartRenderer() {
        super(14);
    }

    @Override
    public final void paintLabel(ElementStore store, int index, Graphics2D g) {
        Prechart prechart = (Prechart)store.objects[index];
        ArrayList<InstanceLine> instances = prechart.getInstances();
        // Holds {min x, max x} over the instances.
        int[] range = getInstanceRange(instances);
        int left = range[0];
        // For instances at x 100 and 200, left2 is 80 and width is 140.
        int width = range[1] - left + 2 * this.horizontalPadding;
        int left2 = left - this.horizontalPadding;
        Color color = Color.white;
        Color borderColor;
        // Colour precedence: flag bit 4 (selected) first, then flag bit 1 (emphasised), then
        // nonzero level, then nonzero weight, and finally the prechart's own colour resolved
        // through getStateColor. Only the first two also tint the fill.
        if (store.hasFlag(index, 4)) {
            borderColor = SELECTED_COL;
            color = LscNode.lighter(borderColor, 0.9F);
        } else if (store.hasFlag(index, 1)) {
            borderColor = EMPH_COL;
            color = LscNode.lighter(borderColor, 0.9F);
        } else if (store.getLevel(index) != 0) {
            borderColor = PART_COV_COL;
        } else if (store.getWeight(index) != 0) {
            borderColor = TRACE_COV_COL;
        } else {
            Color preferredColor = (Color)prechart.getPropertyValue("color");
            borderColor = super.getStateColor(store, index, preferredColor);
        }

        float[] dash = {5.0F};
        BasicStroke dashed = new BasicStroke(1.0F, 0, 0, 10.0F, dash, 0.0F);
        // Only tinted boxes are filled. The fill starts one pixel lower and is one pixel shorter
        // than the outline so that it does not cover the dashed border.
        if (!color.equals(Color.white)) {
            g.setColor(color);
            g.fill(new DiamondPolygon(left2, this.headerOffset + 1, width, this.getBoxHeight(prechart) - 1));
        }

        g.setStroke(dashed);
        g.setColor(borderColor);
        g.draw(new DiamondPolygon(left2, this.headerOffset, width, this.getBoxHeight(prechart)));
        g.setStroke(new BasicStroke(0.8F));
        Iterator iterator = instances.iterator();

        while(iterator.hasNext()) {
            InstanceLine instance = (InstanceLine)iterator.next();
            g.drawOval(this.getX2(instance) - this.instanceDotRadius, this.headerOffset - this.instanceDotRadius, 2 * this.instanceDotRadius, 2 * this.instanceDotRadius);
        }

        // Restores the default stroke so later painting on the same Graphics is not left at 0.8
        // width.
        g.setStroke(new BasicStroke());
    }

    /**
     * Needs at least one instance, because the first element seeds both min and max. An empty list
     * throws from get(0).
     */
    private int[] getInstanceRange(ArrayList<InstanceLine> instances) {
        int max;
        int min = max = this.getX2((InstanceLine)instances.get(0));

        int instanceX;
        // Min is updated in the loop's update clause after each body run, so every instance counts
        // toward the minimum as well as the maximum.
        for(Iterator iterator = instances.iterator(); iterator.hasNext(); min = Math.min(min, instanceX)) {
            InstanceLine instance = (InstanceLine)iterator.next();
            instanceX = this.getX2(instance);
            if (instanceX > max) {
                max = instanceX;
            }
        }

        int[] range = new int[]{min, max};
        return range;
    }

    /**
     * Prechart y 100 gives 70. Prechart y 40 would give 10, so the minimum of 30 is used.
     */
    private int getBoxHeight(Prechart prechart) {
        return Math.max(this.prechartMinY, (Integer)prechart.getPropertyValue("y") - this.headerOffset);
    }

    @Override
    public final boolean hitLabel(ElementStore store, int index, double x, double y) {
        Prechart prechart = (Prechart)store.objects[index];
        int[] range = this.getInstanceRange(prechart.getInstances());
        // Integer division is used throughout. Instances at 100 and 200 with y 100 give centre x
        // 150, width 140, height 70 and centre y 65.
        int boxCenterX = (range[1] + range[0]) / 2;
        int boxWidth = range[1] - range[0] + 2 * this.horizontalPadding;
        int boxHeight = this.getBoxHeight(prechart);
        int boxCenterY = this.headerOffset + boxHeight / 2;
        double dx = x - (double)boxCenterX;
        double dy = y - (double)boxCenterY;
        // Rectangular body first, then the pointed left and right ends.
        if (Math.abs(dx) <= (double)(boxWidth / 2) && Math.abs(dy) <= (double)(boxHeight / 2)) {
            return true;
        } else {
            // Px is the distance right of the left tip, which lies half a height beyond the body.
            // In that example the tip is at 150 - 70 - 35 = 45. A point inside the tip's triangle
            // has |dy| no greater than px, up to half a height.
            double px = x - (double)(boxCenterX - boxWidth / 2 - boxHeight / 2);
            if (px <= (double)(boxHeight / 2) && px >= 0.0D && dy <= 0.0D && px >= -dy) {
                return true;
            } else if (px <= (double)(boxHeight / 2) && px >= 0.0D && dy >= 0.0D && px >= dy) {
                return true;
            } else {
                // The right tip is mirrored: px is negative to the left of it, and -px bounds
                // |dy|.
                px = x - (double)(boxCenterX + boxWidth / 2 + boxHeight / 2);
                if (px >= (double)(-boxHeight / 2) && px <= 0.0D && dy <= 0.0D && -px >= -dy) {
                    return true;
                } else {
                    return px >= (double)(-boxHeight / 2) && px <= 0.0D && dy >= 0.0D && -px >= dy;
                }
            }
        }
    }

    @Override
    public final void addListeners(Element proxy) {
        // The proxy carries the prechart under "#prechart" and one instance under "#instance". The
        // prechart itself and its y and color properties go to the model listener; the instance's
        // x goes to the instance listener.
        Element prechart = (Element)proxy.getPropertyValue("#prechart");
        prechart.addListener(this.modelListener);
        prechart.getProperty("y").addListener(this.modelListener);
        prechart.getProperty("color").addListener(this.modelListener);
        Element instance = (Element)proxy.getPropertyValue("#instance");
        instance.getProperty("x").addListener(this.instanceListener);
    }

    @Override
    public final void removeListeners(Element proxy) {
        // Must mirror addListeners exactly, or listeners stay registered on the model.
        LscNode prechart = (LscNode)proxy.getPropertyValue("#prechart");
        prechart.removeListener(this.modelListener);
        prechart.getProperty("y").removeListener(this.modelListener);
        prechart.getProperty("color").removeListener(this.modelListener);
        Element instance = (Element)proxy.getPropertyValue("#instance");
        instance.getProperty("x").removeListener(this.instanceListener);
    }

    @Override
    public final void onInserted(ElementStore store, Element element, int index) {
        Prechart prechart = (Prechart)element;
        int[] range = this.getInstanceRange(prechart.getInstances());
        int boxHeight = this.getBoxHeight(prechart);
        // Width includes a full box height, half for each pointed end, so the bounds match the
        // area hitLabel accepts.
        int width = range[1] - range[0] + 2 * this.horizontalPadding + boxHeight;
        int left = range[0] - this.horizontalPadding - boxHeight / 2;
        // Vertically the bounds reach the circle radius above and below the box, each side padded
        // by one pixel.
        store.setBounds(index, left - 1, this.headerOffset - this.instanceDotRadius - 1, left + width + 1, this.headerOffset + boxHeight + this.instanceDotRadius + 1);
    }

    @Override
    public final void setLabelHighlight(ElementStore store, int index, boolean highlight) {
        boolean val = highlight;
        // Sets or clears flag bit 1, the bit paintLabel reads as emphasis, then repaints just this
        // element.
        store.setFlagBits(index, highlight, 1);
        super.editor.repaintElement(index);
    }

    @Override
    public final void attachTemplate(AbstractTemplate template) {
        template.acceptSafe(new PrechartInitVisitor(this));
    }

    @Override
    public final void detachTemplate(AbstractTemplate template) {
        template.acceptSafe(new PrechartRefreshVisitor(this));
    }
}
