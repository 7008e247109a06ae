/*
 * Box filler with zero minimum and preferred size that can stretch in both directions until it is
 * fixed to a width or a height.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.Box;

public class Strut extends Box.Filler {

    public Strut() {
        super(new Dimension(0, 0), new Dimension(0, 0), new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
    }

    /**
     * Fixes the width at w and leaves it free to stretch only vertically; setVertical does the
     * same for the other axis.
     */
    public void setHorizontal(int w) {
        changeShape(new Dimension(w, 0), new Dimension(w, 0), new Dimension(w, Short.MAX_VALUE));
    }

    public void setVertical(int h) {
        changeShape(new Dimension(0, h), new Dimension(0, h), new Dimension(Short.MAX_VALUE, h));
    }

}
