/*
 * Draws and hit-tests an instance line: a labelled head box centred vertically on y=0 at the
 * horizontal position getX2 gives, a dashed vertical line below it and a solid foot bar at its
 * end. paintLabel, hitLabel and onInserted share the same geometry from headHeight, minWidth,
 * footWidth, footHeight and the line length. One listener instance is registered on the element's
 * '#instance' node and its x, y and name properties, so position or name changes reach the
 * painter. attachTemplate and detachTemplate walk a template with visitors that pass each instance
 * line to insert or update.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.LscConstants;
import com.talvitec.model.core2.lsc.LscNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public final class InstanceLinePainter extends ElementRenderer implements LscConstants {

  /**
   * The head spans -headHeight/2 to +headHeight/2, so the dashed line starts at y=10.
   */
  private int headHeight = 20;
  /**
   * Floor for the head width when the name plus 10 pixels of padding is narrower.
   */
  private int minWidth = 60;
  /**
   * With footHeight, the size of the solid bar centred under the end of the line.
   */
  private int footWidth = 50;
  private int footHeight = 4;
  private InstanceLineListener listener = new InstanceLineListener(this);
  /**
   * A single entry means 5 units drawn, then a 5-unit gap, repeating.
   */
  private float[] dashPattern = new float[]{5.0F};
  private BasicStroke dashedStroke;

  public InstanceLinePainter() {
    super(12);
    // Width 1, butt caps and miter joins (both constant 0), miter limit 10, dash phase 0.
    this.dashedStroke = new BasicStroke(1.0F, 0, 0, 10.0F, this.dashPattern, 0.0F);
  }

  private static int lineLength(InstanceLine line) {
    // A line without an explicit length is treated as 210 pixels long.
    return line.getLength() != null ? line.getLength() : 210;
  }

  private int headWidth(String name, Font font) {
    int width;
    // Measured name width plus 10 padding, never below minWidth: a 30-pixel name gives 60, an
    // 80-pixel name gives 90.
    return (width = LscNode.getWidth(name, font, (Graphics2D) super.editor.getGraphics()) + 10) > this.minWidth ? width : this.minWidth;
  }

  @Override
  public final void paintLabel(ElementStore lscGraph, int id, Graphics2D gc) {
    InstanceLine line = (InstanceLine) lscGraph.objects[id];
    int x = getX2(line);
    Color fillColor = this.getStateColor(lscGraph, id, (Color) line.getPropertyValue("color"));
    Color lineColor = this.getStateColor(lscGraph, id, INSTANCE_LINE_COL);
    // Selection (flag 4) is checked first, so it wins over the emphasis flag 1 that
    // setLabelHighlight sets; either one paints the head white.
    if (lscGraph.hasFlag(id, 4)) {
      fillColor = Color.white;
      lineColor = SELECTED_COL;
    } else if (lscGraph.hasFlag(id, 1)) {
      fillColor = Color.white;
      lineColor = EMPH_COL;
    }

    gc.setStroke(this.dashedStroke);
    int lineLength = lineLength(line);
    int y0 = 0 + this.headHeight / 2;
    gc.setColor(lineColor);
    gc.drawLine(x, y0, x, y0 + lineLength);
    // The dashed stroke must be replaced before the head outline is drawn, or the border would
    // come out dashed.
    gc.setStroke(new BasicStroke());
    // Foot bar sits directly below the line end, centred on x.
    gc.fillRect(x - this.footWidth / 2, y0 + lineLength, this.footWidth, this.footHeight);
    gc.setFont((Font) line.getProperty("name").getPropertyValue("font"));
    String name = (String) line.getPropertyValue("name");
    Rectangle2D r = gc.getFontMetrics().getStringBounds(name, gc);
    int width;
    int textWidth;
    // yOffset is the head width, computed like headWidth but from this Graphics' own font metrics.
    int yOffset = (width = (textWidth = (int) r.getWidth()) + 10) > this.minWidth ? width : this.minWidth;
    int top = 0 - this.headHeight / 2;
    gc.setColor(fillColor);
    gc.fillRect(x - yOffset / 2, top, yOffset, this.headHeight);
    gc.setColor(lineColor);
    gc.drawRect(x - yOffset / 2, top, yOffset, this.headHeight);
    // Text is centred on x; the baseline is the head's middle plus half the text height, minus 2.
    gc.drawString(name, x - textWidth / 2, top + this.headHeight / 2 + (int) (r.getHeight() / 2.0D) - 2);
  }

  // Hit test on the head box, the dashed line and the foot bar
  @Override
  public final boolean hitLabel(ElementStore lscGraph, int id, double x, double y) {
    InstanceLine line = (InstanceLine) lscGraph.objects[id];
    int x0 = getX2(line);
    double dx = Math.abs(x - (double) x0);
    double dy = Math.abs(y);
    // Head test: within half the head width of x0 and within half the head height of y=0.
    if (dx <= (double) (this.headWidth((String) line.getPropertyValue("name"), (Font) line.getProperty("name").getPropertyValue("font")) / 2) && dy <= (double) (this.headHeight / 2)) {
      return true;
    } else {
      int y0 = 0 + this.headHeight / 2;
      // 16 is the squared distance, so any point within 4 pixels of the dashed segment hits, e.g.
      // 3 pixels to the side anywhere along it.
      if (Line2D.ptSegDistSq((double) x0, (double) y0, (double) x0, (double) (y0 + lineLength(line)), x, y) <= 16.0D) {
        return true;
      } else {
        // Foot centre is the line end plus half the foot height: 10 + 210 + 2 = 222 with the
        // default length.
        y0 += lineLength(line);
        y0 += this.footHeight / 2;
        dx = Math.abs(x - (double) x0);
        dy = Math.abs(y - (double) y0);
        return dx <= (double) (this.footWidth / 2) && dy <= (double) (this.footHeight / 2);
      }
    }
  }

  @Override
  public final void addListeners(Element element) {
    // Listeners go on the '#instance' node rather than on the element itself; removeListeners must
    // detach the same four targets.
    Element inst = (Element) element.getPropertyValue("#instance");
    inst.addListener(this.listener);
    inst.getProperty("x").addListener(this.listener);
    inst.getProperty("y").addListener(this.listener);
    inst.getProperty("name").addListener(this.listener);
  }

  @Override
  public final void removeListeners(Element element) {
    LscNode inst = (LscNode) element.getPropertyValue("#instance");
    inst.removeListener(this.listener);
    inst.getProperty("x").removeListener(this.listener);
    inst.getProperty("y").removeListener(this.listener);
    inst.getProperty("name").removeListener(this.listener);
  }

  @Override
  public final void onInserted(ElementStore lscGraph, Element element, int id) {
    Font font = (Font) element.getProperty("name").getPropertyValue("font");
    String name = (String) element.getPropertyValue("name");
    int width = this.headWidth(name, font);
    double x = (double) (getX2(element) - width / 2);
    double y = (double) (-this.headHeight / 2);
    // Corner coordinates with a 2-pixel margin on the left, top and right; for centre 100, width
    // 60 and default length this gives (68, -12, 132, 224), the bottom matching the foot bar's
    // lower edge.
    lscGraph.setBounds(id, x - 2.0D, y - 2.0D, x + (double) width + 2.0D, y + (double) this.headHeight + (double) lineLength((InstanceLine) element) + (double) this.footHeight);
  }

  @Override
  public final void setLabelHighlight(ElementStore lscGraph, int id, boolean selected) {
    // Sets or clears bit 1, which paintLabel reads as emphasis, then repaints only this element.
    lscGraph.setFlagBits(id, selected, 1);
    super.editor.repaintElement(id);
  }

  @Override
  public final void attachTemplate(AbstractTemplate template) {
    // The visitor passes each instance line found in the template to insert.
    template.acceptSafe(new InstanceLineAddVisitor(this));
  }

  @Override
  public final void detachTemplate(AbstractTemplate template) {
    // The visitor passes each instance line found in the template to update.
    template.acceptSafe(new InstanceLineRemoveVisitor(this));
  }
}
