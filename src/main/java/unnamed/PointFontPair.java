/*
 * Mutable pair of a Point and a Font with public fields that callers set directly.
 */
package unnamed;

import java.awt.Font;
import java.awt.Point;

public final class PointFontPair {
    public Point location;
    public Font font;

    public PointFontPair(Point location, Font font){
        super();
        this.location = location;
        this.font = font;
    }
}
