/*
 * Draws one named text property of elements, such as a guard or an invariant, as a multi-line
 * label, and keeps a store of these labels in step with the model. Labels enter through insert,
 * which skips empty text. They arrive from the prototype visitor on template attach, from the
 * insert listener for new child elements, and from the value listener when a value appears or
 * vanishes. The child listener refreshes a label when its x, y, errors or find matches change.
 * Painting, hit testing and bounds all split the text on newlines and step one font height per
 * line.
 */
package unnamed;

import com.talvitec.gui.ViewOptions;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.lsc.Message;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Renders a text property of an element as a label, with error and find-occurrence highlighting.
 */
public class PropertyLabelRenderer extends ElementRenderer {
    /**
     * The view options decide which label kinds take part in highlighting; see isHighlightEnabled.
     */
    protected ViewOptions options;
    /**
     * The name of the label property read from each element, such as "guard"; it also selects the
     * view option in isHighlightEnabled.
     */
    public String labelPropertyName;
    /**
     * The key under which a template holds the prototype whose instances carry these labels;
     * listeners are registered under the same key.
     */
    public String propertyKey;
    /**
     * These listener instances are shared by all elements, so removeListeners can detach the very
     * objects that were added.
     */
    protected ElementInsertListener elementListener = new ElementInsertListener(this);
    protected ValueChangeListener propertyListener = new ValueChangeListener(this);
    public ChildPropertyListener textListener = new ChildPropertyListener(this);

    @Override
    protected final boolean isHighlightEnabled() {
        // A null or unlisted name falls to the last branch and enables highlighting. Without the
        // null label, switching on a null name would throw.
        switch (labelPropertyName) {
            case "select":
                return options.showSelectionLabels;
            case "guard":
                return options.showGuardLabels;
            case "synchronisation":
                return options.showSyncLabels;
            case "assignment":
                return options.showUpdateLabels;
            case "probability":
                return options.showProbabilityLabels;
            case "exponentialrate":
                return options.showExponentialRateLabels;
            case "invariant":
                return options.showInvariantLabels;
            case "comments":
                return options.showCommentsLabels;
            case null, default:
                return true;
        }
    }

    @Override
    public final void insert(Element obj) {
        // Nothing is stored for a missing property or empty text; for example, a blank guard gets
        // no label at all.
        if (obj != null && getText((Property)obj).length() > 0) {
            super.insert(obj);
        }
    }

    public PropertyLabelRenderer(ViewOptions options, int type, String propertyKey, String labelPropertyName) {
        super(type);
        this.options = options;
        this.propertyKey = propertyKey;
        this.labelPropertyName = labelPropertyName;
    }

    @Override
    public void attachTemplate(AbstractTemplate template) {
        // Only elements built from the template's prototype under propertyKey belong to this
        // renderer, and the visitor inserts each one's label.
        Element refs = (Element)template.getPropertyValue(propertyKey);
        template.acceptSafe(new PrototypeRefreshVisitor(this, refs));
    }

    @Override
    public void detachTemplate(AbstractTemplate template) {
        Element refs = (Element)template.getPropertyValue(propertyKey);
        // This uses the same prototype filter as attachTemplate, but updates labels instead of
        // inserting them.
        template.acceptSafe(new PrototypeUpdateVisitor(this, refs));
    }

    @Override
    public void addListeners(Element obj) {
        // The element under propertyKey reports child insertion and removal, and the label
        // property reports value changes. The label's x, y, errors and find-occurrences
        // sub-properties report layout and highlight changes.
        Element refs = (Element)obj.getPropertyValue(propertyKey);
        refs.addListener(elementListener);
        Property p = refs.getProperty(labelPropertyName);
        p.addListener(propertyListener);
        p.getProperty("x").addListener(textListener);
        p.getProperty("y").addListener(textListener);
        p.getProperty("#errors").addListener(textListener);
        p.getProperty("#findOccurrences").addListener(textListener);
    }

    @Override
    public void removeListeners(Element obj) {
        // This must detach exactly the listeners addListeners attached, using the same objects.
        Element refs = (Element) obj.getPropertyValue(propertyKey);
        refs.removeListener(elementListener);
        Property p = refs.getProperty(labelPropertyName);
        p.removeListener(propertyListener);
        p.getProperty("x").removeListener(textListener);
        p.getProperty("y").removeListener(textListener);
        p.getProperty("#errors").removeListener(textListener);
        p.getProperty("#findOccurrences").removeListener(textListener);
    }

    @Override
    public void paintLabel(ElementStore store, int index, Graphics2D g) {
        Property p = (Property)store.objects[index];
        String text = getText(p);
        int x = getX2(p);
        int y = getY2(p);
        // nl holds the first newline, or -1 for single-line text.
        int nl = text.indexOf('\n');
        Font font = getFont(p);
        Color color = getStateColor(store, index, getColor(p));
        FontMetrics fm = g.getFontMetrics(font);
        // Strings are drawn at their baseline, so each line adds the ascent and y can mark the top
        // of the text.
        int baseline = fm.getAscent();
        int fontHeight = fm.getHeight();
        // Base colour and font cover the whole text first, so the red foreground added later for
        // errors wins on its range. Vector exports ignore the attribute and take the graphics' colour.
        g.setColor(color);
        AttributedString at = new AttributedString(text);
        at.addAttribute(TextAttribute.FOREGROUND, color);
        at.addAttribute(TextAttribute.FONT, font);
        // Only ranges that pass checkRange against the current text are applied, because attribute
        // offsets must lie inside the string.
        for (TextRange tr : getHighlights(p)) {
            if (tr.checkRange(text)) {
                applyHighlight(at, tr);
            }
        }
        // i0 is the start of the current line; each newline ends that line at nl and moves i0 past
        // it.
        int i0 = 0;
        // loop through all new line characters
        while (nl >= 0) {
            // make sure two consequtive newlines are not taken as one when drawing strings
            if (nl > i0) {
                // The iterator covers just this line's slice, and highlights applied at whole-text
                // offsets still land on the right characters.
                g.drawString(at.getIterator(null, i0, nl), x, y+baseline);
            }

            // y advances even for empty lines, so "a\n\nb" draws b two line heights below a.
            y += fontHeight;
            i0 = nl+1;
            nl = text.indexOf('\n', i0);
        }
        // if there was any lines left, draw them
        if (text.length() > i0) {
            // Text without a trailing newline leaves a last line here: "a\nb" draws b after the
            // loop, while "a\n" draws nothing more.
            g.drawString(at.getIterator(null, i0, text.length()), x, y+baseline);
        }
    }

    /**
     * Errors turn red and get a low one-pixel underline. Find matches keep their colour and get a
     * background fill whose colour depends on focus. Any other range type adds nothing.
     */
    protected static void applyHighlight(AttributedString at, TextRange tr) {
        int i0 = tr.getStart();
        int i1 = tr.getEnd();

        if (tr instanceof LocatedException) {
            // error underlining
            at.addAttribute(TextAttribute.FOREGROUND, Color.red, i0, i1);
            at.addAttribute(
                TextAttribute.UNDERLINE, 
                TextAttribute.UNDERLINE_LOW_ONE_PIXEL,
                i0, i1
            );
        }
        else if (tr instanceof ErrorMatch) {
            // find occurrence highlighting
            var color = highlightColor((ErrorMatch)tr);
            at.addAttribute(TextAttribute.BACKGROUND, color, i0, i1);
        }
    }

    private static Color highlightColor(ErrorMatch tr) {
        return tr.focused ? ColorScheme.getInstance().hintColor : ColorScheme.getInstance().highlightColor;
    }

    @Override
    public boolean hitLabel(ElementStore store, int index, double x, double y) {
        Graphics2D g = createGraphics();
        if (g == null) { return false; }
        // Scaling by the zoom makes the string bounds below be measured with the zoomed render
        // context.
        g.scale(editor.zoom, editor.zoom);
        Property p = (Property)store.objects[index];
        FontMetrics fm = getFontMetrics2(p);
        int lineHeight = fm.getHeight();

        // The point is moved into label space, relative to the label's left edge and the first
        // line's baseline, because string bounds have their origin at the baseline.
        x -= getX2(p);
        y -= getY2(p)+fm.getAscent();

        String text = getText(p);

        // split drops trailing empty lines but keeps inner ones, so the lines stay aligned with
        // the painted ones; blank lines can never be hit.
        for (String line : text.split("\n")) {
            if (!line.isBlank()) {
                // hit box
                Rectangle2D bounds = fm.getStringBounds(line, g);
                if (bounds.contains(x,y)) {
                    g.dispose();
                    return true;
                }
            }
            // Moving y up one line height lines the next line's bounds, still measured at the
            // origin, up with where that line was painted.
            y -= lineHeight;
        }
        g.dispose();
        return false;
    }

    @Override
    public final void setLabelHighlight(ElementStore store, int index, boolean flag) {
        // The owning element is flagged by its kind, so highlighting a label also marks its
        // location, edge or message.
        Element refs = ((Property)store.objects[index]).getParent();
        if (refs instanceof Location) {
            setFlag(ElementKind.LOCATION, refs, flag);
        }
        else if (refs instanceof Edge) {
            setFlag(ElementKind.TRANSITION, refs, flag);
        }
        else if (refs instanceof Message) {
            setFlag(LscElementKind.MESSAGE, refs, flag);
        }
        // Bit 1 stores the label's own highlight, and the repaint shows it straight away.
        store.setFlagBits(index, flag, 1);
        editor.repaintElement(index);
    }

    /**
     * Width is the widest non-blank line and height is one line height per line, padded by one
     * unit on each side. For example, two lines of height 15 with the widest at 40 give 42 by 32,
     * placed at x-1, y-1.
     */
    public Rectangle2D getBounds(Property p) {
        Graphics2D g = createGraphics();
        g.scale(editor.zoom, editor.zoom);
        FontMetrics fm = getFontMetrics2(p);
        int lineHeight = fm.getHeight();

        double w = 0;
        double h = 0;

        String text = getText(p);

        // Trailing empty lines are dropped by split here as well, so they add no height, just as
        // they draw nothing in paintLabel.
        for (String line : text.split("\n")) {
            if (!line.isBlank()) {
                Rectangle2D bounds = fm.getStringBounds(line, g);
                w = Math.max(w, bounds.getWidth());
            }
            h += lineHeight;
        }
        g.dispose();
        return new Rectangle2D.Double(getX2(p)-1,getY2(p)-1,w+2,h+2);
    }

    @Override
    public final void onInserted(ElementStore store, Element obj, int index) {
        // Bounds are computed once on insertion and stored as min and max corners.
        Rectangle2D r = this.getBounds((Property)obj);
        store.setBounds(index, r.getMinX(), r.getMinY(), r.getMaxX(), r.getMaxY());
    }

    /**
     * The temporary graphics is disposed in finally, even if reading the font fails.
     */
    protected final FontMetrics getFontMetrics2(Property p) {
        Graphics2D g = createGraphics();
        try {
            return g.getFontMetrics(getFont(p));
        } finally {
            g.dispose();
        }
    }

    /**
     * Font and colour are sub-properties "font" and "color" of the label property itself.
     */
    public static Font getFont(Property p) {
        return (Font)p.getPropertyValue("font");
    }

    public static Color getColor(Property p) {
        return (Color)p.getPropertyValue("color");
    }

    /**
     * The label text is the property's value, cast to String.
     */
    public String getText(Property p) {
        return (String)p.getValue();
    }

    @SuppressWarnings("unchecked")
    protected Iterable<TextRange> getHighlights(Property p) {
        // A missing errors list counts as empty, so a label with no errors and no matches yields
        // nothing.
        var errors = Objects.requireNonNullElse((List<TextRange>)p.getPropertyValue("#errors"), Collections.<TextRange>emptyList());
        var occurences = getOccurrences(p);

        // The lambda builds a fresh stream on each iteration, so the Iterable can be walked more
        // than once. Errors come before find matches.
        return () -> Stream.concat(errors.stream(), occurences.stream()).iterator();
    }

    @SuppressWarnings("unchecked")
    protected static List<ErrorMatch> getOccurrences(Property p) {
        // Null means this label has no find results.
        return Objects.requireNonNullElse((List<ErrorMatch>)p.getPropertyValue("#findOccurrences"), Collections.emptyList());
    }

};
