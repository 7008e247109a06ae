/*
 * Draws several values as stacked segments inside one progress bar, each segment with its own
 * colour and an optional percentage label. Values are stored as longs. setTotal derives a scale so
 * that totals above the int range fit the int-based model, and setValueAt applies that scale to
 * the model value and to the labels. paint lays the segments end to end, left to right when
 * horizontal or bottom to top when vertical, each one sized by its value's share of the maximum.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.font.TextLayout;

import javax.swing.JProgressBar;

public class MultiProgressBar extends JProgressBar {
  /**
   * Default colour for each segment index. barColors starts as this same array, so writing into
   * barColors also changes this one.
   */
  private Color[] palette = {new Color(99, 130, 191),
                            
  Color.gray.darker(),
  Color.orange.darker(),
  Color.green.darker().darker(),
  Color.red.darker(),
  Color.cyan.darker().darker(),
  Color.magenta.darker()};
  Color[] barColors;
  private String[] labels;
  /**
   * Raw, unscaled value for each segment; only index 0 also drives the inherited model value.
   */
  private long[] values;
  /**
   * Factor from raw values to model units; it stays 1.0 unless setTotal receives a total above
   * Integer.MAX_VALUE.
   */
  private double scale;
  
  public MultiProgressBar() {
    super(JProgressBar.HORIZONTAL, 0, 100);
    long[] initialValues = new long[1];
    assert palette.length >= initialValues.length;
    barColors = palette;
    values = new long[initialValues.length];
    labels = new String[initialValues.length];
    scale = 1.0D;
    setTotal(100L);
    setValues(initialValues);
  }
  
  public final void setTotal(long paramLong) {
    // Totals beyond the int range are scaled down to fit the progress bar model
    if (paramLong > Integer.MAX_VALUE) {
      // Example: a total of twice Integer.MAX_VALUE gives a scale of 0.5, so the maximum becomes
      // about Integer.MAX_VALUE and each value is halved before use.
      scale = ((double) Integer.MAX_VALUE / paramLong);
    } else {
      scale = 1.0D;
    }
    setMaximum((int)(paramLong * scale));
  }
  
  public final void setValueAt(int paramInt, long paramLong) {
    // Only the first segment moves the inherited model value; the other segments live only in
    // values and labels.
    if (paramInt == 0) {
      super.setValue((int)(paramLong * scale));
    }
    values[paramInt] = paramLong;
    // Labels are built only while string painting is on, and paint fills in any label that is
    // still null.
    if (isStringPainted()) {
      if (paramLong == 0L) {
        labels[paramInt] = "0%";
      } else if ((long)(paramLong * scale) >= getMaximum()) {
        labels[paramInt] = "100%";
      } else {
        // The percentage is the scaled value times 100, integer-divided by the maximum, so it
        // truncates: 999 of 1000 gives "99%".
        labels[paramInt] = ((long)(values[paramInt] * scale) * 100L / getMaximum() + "%");
      }
    }
  }
  
  public final void setValues(long[] paramArrayOfLong) {
    // Both arrays are replaced, so the number of segments follows the array passed in and old
    // labels are dropped.
    values = new long[paramArrayOfLong.length];
    labels = new String[paramArrayOfLong.length];
    for (int i = 0; i < values.length; i++) {
      setValueAt(i, paramArrayOfLong[i]);
    }
  }
  
  public void setString(String paramString)  {
    super.setString(paramString);
    // The custom string replaces only the first segment's label, and this is skipped while values
    // is still unset.
    if (values != null) labels[0] = paramString;
  }
  
  public void paint(Graphics paramGraphics) {
    Dimension localDimension = getSize();
    Graphics2D localGraphics2D = (Graphics2D)paramGraphics;
    GraphicsHints.apply(localGraphics2D);
    paintBorder(paramGraphics);
    // Orientation 0 is horizontal and 1 is vertical.
    if (orientation == 0) {
      // x starts inside the one-pixel border and grows by each segment's width, so the segments
      // sit end to end.
      int i = 1;
      for (int j = 0; j < values.length; j++) {
        if (values[j] > 0L) {
          int k = 0;
          // Width is the value's share of the inner width: with a width of 102, a maximum of 100
          // and a value of 50, the segment is 50 pixels wide. A zero maximum leaves the width at
          // 0.
          if (getMaximum() > 0) k = (int)(values[j] * scale * (localDimension.width - 2) / getMaximum());
          localGraphics2D.setColor(barColors[j]);
          localGraphics2D.fill3DRect(i, 1, k, localDimension.height - 2, true);
          if (isStringPainted()) {
            if (labels[j] == null) setValueAt(j, values[j]);
            Shape localShape = paramGraphics.getClip();
            // Clipping to the segment keeps the white label from spilling onto the neighbouring
            // segments.
            paramGraphics.setClip(i, 1, k, localDimension.height - 2);
            paramGraphics.setColor(Color.white);
            TextLayout localTextLayout = new TextLayout(labels[j], localGraphics2D.getFont(), localGraphics2D.getFontRenderContext());
            localTextLayout.draw(localGraphics2D, i + (k - localTextLayout.getAdvance()) / 2.0F, (localDimension.height + localTextLayout.getAscent() - localTextLayout.getDescent()) / 2.0F);
            paramGraphics.setClip(localShape);
          }
          i += k;
        }
      }
    } else if (orientation == 1) {
      // y starts at the inner bottom edge and moves up by each segment's height, so segment 0 sits
      // at the bottom.
      int m = localDimension.height - 1;
      for (int n = 0; n < values.length; n++) {
        if (values[n] > 0L) {
          int i1 = (int)(values[n] * scale * (localDimension.height - 2) / getMaximum());
          localGraphics2D.setColor(barColors[n]);
          m -= i1;
          localGraphics2D.fill3DRect(1, m, localDimension.width - 2, i1, true);
          if (isStringPainted()) {
            if (labels[n] == null) {
              setValueAt(n, values[n]);
            }
            Shape localObject1 = paramGraphics.getClip();
            paramGraphics.setClip(1, m, localDimension.width - 2, i1);
            paramGraphics.setColor(Color.white);
            TextLayout localTextLayout = new TextLayout(labels[n], localGraphics2D.getFont(), localGraphics2D.getFontRenderContext());
            Point localPoint = new Point(localDimension.width / 2, m + i1 / 2);
            // Translates to the segment centre and turns a quarter turn counter-clockwise so the
            // label reads bottom to top. Both steps are undone in reverse order to restore the
            // transform for the next segment.
            localGraphics2D.translate(localPoint.x, localPoint.y);
            localGraphics2D.rotate(-1.5707963267948966D);
            localTextLayout.draw(localGraphics2D, -localTextLayout.getAdvance() / 2.0F, (localTextLayout.getAscent() - localTextLayout.getDescent()) / 2.0F);
            localGraphics2D.rotate(1.5707963267948966D);
            localGraphics2D.translate(-localPoint.x, -localPoint.y);
            paramGraphics.setClip(localObject1);
          }
        }
      }
    }
  }
}
