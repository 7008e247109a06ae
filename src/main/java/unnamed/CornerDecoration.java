/*
 * Fills its whole area with the theme's separator colour and draws one diagonal line across it,
 * for use as a corner piece.
 */
package unnamed;

import com.talvitec.model.core2.CommonConstants;

import java.awt.Graphics;

import javax.swing.JComponent;

public final class CornerDecoration extends JComponent {

    @Override
    protected final void paintComponent(Graphics g) {
        ColorScheme cs = ColorScheme.getInstance();
        g.setColor(cs.separatorColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(CommonConstants.PROCESS_FOREGROUND_COL);
        // Subtracting 1 puts the line's end on the last visible pixel.
        g.drawLine(0, 0, getWidth() - 1, getHeight() - 1);
    }

}
