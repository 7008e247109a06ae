/*
 * Underlines error ranges in a JEditTextArea with red lines and shows their messages as tooltips,
 * then hands each call on to the parent highlight it was chained to in init.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.List;

import org.syntax.jedit.JEditTextArea;
import org.syntax.jedit.TextAreaPainter.Highlight;

// A syntax highlighter which can paint lines at arbitrary offsets
final class HighlightPainter implements Highlight {
    private JEditTextArea textArea;
    private Highlight parentHighlight;
    private List<LocatedException> highlights;
    private int lastFontHeight = 0;
    private int strokeWidth = 1;
    private Stroke stroke = null;

    public final void init(JEditTextArea textArea, Highlight parent) {
        this.textArea = textArea;
        this.parentHighlight = parent;
    }

    // Set the highlight lines to the given list of ranges
    public final void setHighlights(List<LocatedException> highlighs) {
        // Passing null while nothing is shown returns without a repaint.
        if(this.highlights == null && highlighs == null)
            return;

        this.highlights = highlighs;
        textArea.repaint();
    }

    // Called by JEditTextArea when painting the specified line.
    @Override
    public final void paintHighlight(Graphics gg, int line, int y) {
        if(highlights != null) {
            int lineStart = textArea.getLineStartOffset(line);
            int lineEnd = textArea.getLineEndOffset(line);

            int fontHeight = textArea.getPainter().getFontMetrics().getHeight();
            if(lastFontHeight != fontHeight || stroke == null) {
                lastFontHeight = fontHeight;
                // The stroke width grows one pixel per 16 pixels of font height, rounded up: a
                // height of 16 gives 1, and 17 to 32 give 2.
                strokeWidth = (lastFontHeight + 15) / 16; // scale with font size
                stroke = new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
            }

            float y2 = y + lastFontHeight + strokeWidth-1; // just below the baseline

            ((Graphics2D) gg).setStroke(stroke);

            for(LocatedException h : highlights) {
                // Each range uses line as its start offset and column as its end offset, and
                // ranges that miss this line are skipped.
                if(h.column < lineStart || h.line > lineEnd) continue;
                // The range is clipped to the line and turned into offsets within it; a range from
                // 5 to 30 on a line spanning 10 to 20 draws from 0 to 10.
                int start = Math.max(lineStart, h.line) - lineStart;
                int end = Math.min(lineEnd, h.column) - lineStart;
                int x1 = textArea.offsetToX(line, start);
                int x2 = textArea.offsetToX(line, end);
                gg.setColor(Color.RED);
                gg.drawLine(x1, (int)y2, x2, (int)y2);
            }
        }

        // The parent highlight always paints after the underlines.
        if(parentHighlight != null) {
            parentHighlight.paintHighlight(gg, line, y);
        }
    }

    // Called by JEditTextArea when showing the mouse over specified location.
    @Override
    public final String getToolTipText(MouseEvent evt) {
        if(highlights != null) {
            int offset = textArea.xyToOffset(evt.getX(), evt.getY());
            for(LocatedException h : highlights) {
                // Both ends are inclusive, and the first matching range supplies the tooltip.
                if(h.line <= offset && offset <= h.column) {
                    return h.message;
                }
            }
        }

        if(parentHighlight != null) {
            return parentHighlight.getToolTipText(evt);
        }

        return null;
    }
}
