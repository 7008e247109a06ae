/*
 * Paints a background band behind find occurrences on each text-area line, then hands the same
 * line to a delegate highlight. init must be called before any painting with occurrences set,
 * because paintHighlight relies on the text area's offsets and font metrics.
 */
package unnamed;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.List;

import org.syntax.jedit.JEditTextArea;
import org.syntax.jedit.TextAreaPainter.Highlight;

public final class FindHighlighter implements Highlight {
    JEditTextArea textArea;
    private Highlight delegate;
    /**
     * Holds matches with document offsets. When it is null or empty, no bands are painted.
     */
    List<ErrorMatch> occurrences;

    public final void init(JEditTextArea textArea, Highlight delegate) {
        this.textArea = textArea;
        this.delegate = delegate;
    }

    @Override
    public final void paintHighlight(Graphics gfx, int line, int y) {
        if (this.occurrences != null && !this.occurrences.isEmpty()) {
            int start = this.textArea.getLineStartOffset(line);
            int end = this.textArea.getLineEndOffset(line);
            FontMetrics fontMetrics = this.textArea.getPainter().getFontMetrics();
            int height = fontMetrics.getHeight();
            float y1 = y + fontMetrics.getLeading() + fontMetrics.getMaxDescent();
            gfx.setColor(ColorScheme.getInstance().highlightColor);

            for (ErrorMatch match : this.occurrences) {
                // Keeps only matches that overlap this line. For a line spanning 100 to 120, a
                // match from 95 to 105 becomes columns 0 to 5 and is filled between those x
                // positions. A match from 110 to 130 becomes columns 10 to 20 and, because it ends
                // past the line, is filled to the text area's right edge.
                if (match.end >= start && match.start < end) {
                    int startColumn = Math.max(start, match.start);
                    int endColumn = Math.min(end, match.end);
                    startColumn -= start;
                    endColumn -= start;
                    int x1 = this.textArea.offsetToX(line, startColumn);
                    int x2 = this.textArea.offsetToX(line, endColumn);
                    if (match.end >= end) {
                        // the occurrence continues past this line: fill to the right edge
                        gfx.fillRect(x1, (int) y1, this.textArea.getWidth() - x1, height);
                    } else {
                        gfx.fillRect(x1, (int) y1, x2 - x1, height);
                    }
                }
            }
        }

        // Runs after the bands, so the delegate paints on top of them.
        if (this.delegate != null) {
            this.delegate.paintHighlight(gfx, line, y);
        }

    }

    @Override
    public final String getToolTipText(MouseEvent event) {
        return null;
    }
}
