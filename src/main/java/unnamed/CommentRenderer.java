/*
 * Draws the comments attached to locations and edges as multi-line labels inside a folded-corner
 * outline, and computes their bounding boxes. Attaching or detaching a template walks its elements
 * with the comment insert or remove visitor, which feed each matching element's comments property
 * into this renderer's entries. Listeners hang on the location and edge prototypes, on their
 * comments properties and on each comment's "#findOccurrences", x and y children, so edits, moves
 * and search matches reach the renderer. paintLabel and getBounds both measure with
 * getFontMetrics2, so the painted outline and the reported box follow the same font.
 */
package unnamed;

import com.talvitec.gui.ViewOptions;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

public final class CommentRenderer extends PropertyLabelRenderer {
    public CommentRenderer(ViewOptions options) {
        super(options, 11, "#template", "comments");
        this.options = options;
    }

    @Override
    public final void addListeners(Element parent) {
        Element location;
        Property locationComments;
        (location = (Element)parent.getPropertyValue("#location")).addListener(elementListener);
        (locationComments = location.getProperty("comments")).addListener(propertyListener);
        // Search matches and the comment's x and y offsets all report to textListener, separate
        // from the element and property listeners registered just above.
        locationComments.getProperty("#findOccurrences").addListener(textListener);
        locationComments.getProperty("x").addListener(textListener);
        locationComments.getProperty("y").addListener(textListener);

        Element edge;
        Property edgeComments;
        (edge = (Element)parent.getPropertyValue("#edge")).addListener(elementListener);
        (edgeComments = edge.getProperty("comments")).addListener(propertyListener);
        edgeComments.getProperty("#findOccurrences").addListener(textListener);
        edgeComments.getProperty("x").addListener(textListener);
        edgeComments.getProperty("y").addListener(textListener);
    }

    @Override
    public final void removeListeners(Element parent) {
        Element location;
        Property locationComments;
        (location = (Element)parent.getPropertyValue("#location")).removeListener(elementListener);
        (locationComments = location.getProperty("comments")).removeListener(propertyListener);
        // Must undo exactly what addListeners registered, on the same properties, or stale
        // listeners remain on the prototypes.
        locationComments.getProperty("#findOccurrences").removeListener(textListener);
        locationComments.getProperty("x").removeListener(textListener);
        locationComments.getProperty("y").removeListener(textListener);

        Element edge;
        Property edgeComments;
        (edge = (Element)parent.getPropertyValue("#edge")).removeListener(elementListener);
        (edgeComments = edge.getProperty("comments")).removeListener(propertyListener);
        edgeComments.getProperty("#findOccurrences").removeListener(textListener);
        edgeComments.getProperty("x").removeListener(textListener);
        edgeComments.getProperty("y").removeListener(textListener);
    }

    @Override
    public final void attachTemplate(AbstractTemplate doc) {
        // The prototypes are read once from the template and passed to the visitor, which compares
        // each element's prototype against them by identity.
        Element location = (Element)doc.getPropertyValue("#location");
        Element edge = (Element)doc.getPropertyValue("#edge");
        doc.acceptSafe(new CommentInsertVisitor(this, location, edge));
    }

    @Override
    public final void detachTemplate(AbstractTemplate doc) {
        Element location = (Element)doc.getPropertyValue("#location");
        Element edge = (Element)doc.getPropertyValue("#edge");
        doc.acceptSafe(new CommentRemoveVisitor(this, location, edge));
    }

    @Override
    public final void paintLabel(ElementStore stateSet, int index, Graphics2D drawingTool) {
        // Entries of this renderer hold a comments Property rather than an Element, hence the
        // cast.
        Property comment = (Property)stateSet.objects[index];
        int tx;
        int ypos;
        int xpos;
        int ascent;
        double xsize = 0;
        // Color follows the entry's flags: the selection color, a brighter tint when highlighted,
        // or the comment's own color.
        Color baseColor = getStateColor(stateSet, index, getColor(comment));

        // tx and ascent keep the label's top-left origin for the outline, while xpos and ypos
        // advance per line; despite its name, ascent is the starting y, not a font ascent.
        xpos = tx = getX2(comment);
        ypos = ascent = getY2(comment);
        Font fnt = getFont(comment);
        FontMetrics fm = getFontMetrics2(comment);
        String text = getText(comment);
        AttributedString attrText = new AttributedString(text);

        // Font and color span the whole string; search match ranges then get highlight attributes
        // layered on top.
        attrText.addAttribute(TextAttribute.FONT, fnt);
        attrText.addAttribute(TextAttribute.FOREGROUND, baseColor);

        drawingTool.setColor(baseColor);

        Iterable<? extends TextRange> occurrences = getOccurrences(comment);

        for (TextRange interval : occurrences) {
            applyHighlight(attrText, interval);
        }

        int start = 0;
        int end = 0;

        // Splits on newlines by hand: each pass draws text[start, end) and moves start past the
        // newline. For "ab\ncd" the first pass ends at 2 and the second at 5, the length, which
        // stops the loop; empty text gets no pass, so ypos stays at the origin.
        while (end != text.length()) {

            if ((end = text.indexOf('\n', start)) == -1) {
                end = text.length();
            }

            // Width is measured on the attributed text, so highlight attributes count, and the
            // widest line sets the outline width.
            Rectangle2D bounds = fm.getStringBounds(attrText.getIterator(), start, end, drawingTool);
            xsize = Math.max(bounds.getWidth(), xsize);

            AttributedCharacterIterator iter = attrText.getIterator(null, start, end);
            // Baseline is the line's top plus the font ascent; ypos then moves down one line
            // height.
            drawingTool.drawString(iter, xpos, ypos + fm.getAscent());
            ypos += fm.getHeight();
            start = end + 1;
        }

        // Compute the location and bounds for the comment.
        int maxWidth = (int)Math.round(Math.ceil(xsize)) + 1;
        // Half the descent serves as the margin left of and above the text.
        int d2 = fm.getDescent() / 2;

        // From the top-right corner the points cut 6 pixels right and down, run down the right
        // side, across the bottom, up the left side and back along the top, then draw the fold as
        // a small square; with tx=10, maxWidth=50, d2=1 the x values are 60, 66, 66, 9, 9, 60, 60,
        // 66.
        int[] xPoints = {
            tx + maxWidth, tx + maxWidth + 6, tx + maxWidth + 6,
            tx - d2, tx - d2, tx + maxWidth, tx + maxWidth, tx + maxWidth + 6
        };

        int[] yPoints = {
            ascent - d2, ascent - d2 + 6, ypos + 1,
            ypos + 1, ascent - d2, ascent - d2, ascent - d2 + 6, ascent - d2 + 6
        };

        drawingTool.draw(new Polygon(xPoints, yPoints, xPoints.length));
    }

    @Override
    public final Rectangle2D getBounds(Property comment) {
        Graphics2D drawingTool;

        // Without a Graphics object nothing can be measured, so callers must handle a null
        // rectangle.
        if ((drawingTool = createGraphics()) == null) {
            return null;
        }

        // Scaling by the editor zoom makes the measured string widths match text drawn at that
        // zoom.
        drawingTool.scale(editor.zoom, editor.zoom);
        FontMetrics fm = getFontMetrics2(comment);

        int fh = fm.getHeight();
        String text;
        double xsize = 0;
        double ysize = 0;

        int pad = 2;

        // Each split line adds one font height and the widest line sets xsize; empty text still
        // splits into one line.
        for (String s2 : (text = getText(comment)).split("\n")) {
            xsize = Math.max(xsize, fm.getStringBounds(s2, drawingTool).getWidth());
            ysize += fh;
        }

        drawingTool.dispose();
        xsize = Math.ceil(xsize);
        int d2 = fm.getDescent();

        // The box starts one descent up and left of the comment origin and adds the 6-pixel fold
        // and 2 of padding; x=100, descent 3 and text width 40 give left edge 97 and width 51.
        return new Rectangle2D.Double(getX2(comment) - d2, getY2(comment) - d2, d2 + xsize + 6 + pad, d2 + ysize + pad);
    }

    @Override
    public final boolean hitLabel(ElementStore stateSet, int index, double x, double y) {
        return true;
    }
}
