/*
 * Six-point outline with flat top and bottom edges from x to x+width, plus side points reaching
 * height/2 beyond each end at mid-height.
 */
package unnamed;

import java.awt.Polygon;

public final class DiamondPolygon extends Polygon {

  public DiamondPolygon(int x, int y, int width, int height) {
    this.addPoint(x, y);
    this.addPoint(x + width, y);
    // With x=0, y=0, width=40, height=20 the right point is (50,10) and the left one (-10,10); odd
    // heights are truncated by integer division.
    this.addPoint(x + width + height / 2, y + height / 2);
    this.addPoint(x + width, y + height);
    this.addPoint(x, y + height);
    this.addPoint(x - height / 2, y + height / 2);
  }
}
