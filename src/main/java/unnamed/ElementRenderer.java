/*
 * Base renderer that keeps one entry per rendered element in the editor's ElementStore for that
 * element's template, found by element plus kind, and repaints by entry index. insert adds or
 * refreshes an entry and calls onInserted so subclasses fill its bounds, update reruns onInserted
 * between two repaints, and remove clears highlight and selection before dropping the entry. The
 * editor and kind come from attachView or attachElement, which must run before any insert, update,
 * remove or setFlag, since getStateSet dereferences the editor for every non-null element.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.lsc.LscConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Optional;

/**
 * Class responsible for repainting individual node or edge elements. Subclasses
 * must implement updating all internal bounds tables in the
 * <code>onInserted</code> callback method as well as the methods
 * <code>addListeners</code> and <code>removeListeners</code>.
 *
 * @see RoundNodeShape
 */
public abstract class ElementRenderer implements LscConstants, LabelPainter {
    public EditorCanvas editor;
    /**
     * Element kind set on attach; together with the element it identifies an entry in the store.
     */
    protected Enum<?> type;

    /**
     * Sort key written into the store for each inserted entry, fixed at construction.
     */
    private int depth;

    public ElementRenderer(int sort) {
        depth = sort;
    }

    protected static boolean getBooleanProperty(Element element, String prop) {
        Object val;
        // An absent (null) property reads as false; any non-Boolean value would fail the cast.
        return (val = element.getPropertyValue(prop)) != null && (boolean)val;
    }

    /**
     * Returns the color to paint an element in, depending on its flags.
     *
     * @param stateSet the bounds table holding the element
     * @param index the index of the item in the bounds table
     * @param color the default node or line color
     */
    public Color getStateColor(ElementStore stateSet, int index, Color color) {
        // Flag 4 takes precedence over 2, and 2 over 1; flags 2 and 1 both give the brighter
        // color, so an entry with flags 4 and 1 gets SELECTED_COL.
        return stateSet.hasFlag(index, 4) ? SELECTED_COL :
                stateSet.hasFlag(index, 2) ? color.brighter() :
                        stateSet.hasFlag(index, 1) ? color.brighter() : color;
    }

    /**
     * Subclasses can override this to insert entries without the selected bit.
     */
    protected boolean isHighlightEnabled() {
        return true;
    }

    public void insert(Element element) {
        ElementStore stateSet;
        if ((stateSet = getStateSet(element)) != null) {
            editor.scheduleBoundsUpdate();

            int index;
            // An existing entry only has its sort key reset to depth, so inserting the same
            // element and kind twice keeps a single entry; otherwise a new one is appended.
            if ((index = stateSet.indexOf(element, type)) >= 0) {
                stateSet.sortKeys[index] = depth;
            } else {
                index = stateSet.appendEntry(element, type, depth);
            }

            // onInserted runs once the index is known, so subclasses write bounds into a valid
            // slot before it is selected and repainted.
            onInserted(stateSet, element, index);
            stateSet.setSelected(index, isHighlightEnabled());
            editor.repaintElement(index);
        }
    }

    public final void remove(Element element) {
        ElementStore stateSet;
        int idx;

        if ((stateSet = getStateSet(element)) != null && (idx = stateSet.indexOf(element, type)) >= 0) {
            editor.scheduleBoundsUpdate();

            // If this entry carried flag 1, the editor's highlight is reset to -1 so it does not
            // stay on the entry being dropped.
            if (stateSet.hasFlag(idx, 1)) {
                editor.setHighlighted(-1);
            }

            // Repaint the UI
            editor.repaintElement(idx);

            // Repaint and selection clearing use idx, so both happen before removeEntry drops the
            // entry.
            if (editor.selection != null) {
                editor.selection.setSelected(idx, false);
            }
            // Remove the old object
            stateSet.removeEntry(idx);
        }
    }

    public final void update(Element element) {
        ElementStore stateSet;
        int idx;

        if ((stateSet = getStateSet(element)) != null && (idx = stateSet.indexOf(element, type)) >= 0) {
            // Repaints the old area, recomputes the entry through onInserted, then repaints again
            // so both the old and the new position are refreshed.
            editor.scheduleBoundsUpdate();
            editor.repaintElement(idx);
            onInserted(stateSet, element, idx);
            editor.repaintElement(idx);
        }
    }


    /**
     * Sets or clears the highlight flag of the given element of the given kind.
     */
    protected final void setFlag(Enum<?> type, Element element, boolean highlight) {
        ElementStore stateSet;
        int idx;
        // Looks up by the given type rather than this renderer's own, so entries of another kind
        // can be flagged; bit 2 is the one getStateColor brightens.
        if ((stateSet = getStateSet(element)) != null && (idx = stateSet.indexOf(element, type)) >= 0) {
            stateSet.setFlagBits(idx, highlight, 2);
            editor.repaintElement(idx);
        }
    }

    protected final ElementStore getStateSet(Element element) {
        if (element != null) {
            if(editor != null){
                assert(editor != null);
            }else {
                assert(editor == null);
            }
        }
        // A null element yields null, which turns insert, remove, update and setFlag into no-ops.
        return element != null ? editor.getElementsFor(element.getTemplate()) : null;
    }

    protected int getX2(Element element) {
        return element.getX();
    }

    public int getY2(Element element) {
        return element.getY();
    }

    @Override
    public final void attachView(TemplateView view, ElementKind type, Document doc) {
        editor = view;
        this.type = type;
        // Listeners go on the prototype held in the document's "#template" property.
        addListeners((Element)doc.getPropertyValue("#template"));
    }

    @Override
    public final void attachElement(LscView editor, LscElementKind type, Document doc) {
        this.editor = editor;
        this.type = type;
        // The LSC variant registers on the prototype in "#lscTemplate" instead.
        addListeners((Element)doc.getPropertyValue("#lscTemplate"));
    }

    @Override
    public final void attachDocument(Document doc) {
        // Removes listeners from the "#template" prototype, the one attachView registers on.
        removeListeners((Element)doc.getPropertyValue("#template"));
    }

    @Override
    public final void detachDocument(Document doc) {
        // Removes listeners from the "#lscTemplate" prototype, the one attachElement registers on.
        removeListeners((Element)doc.getPropertyValue("#lscTemplate"));
    }

    public abstract void addListeners(Element parent);
    public abstract void removeListeners(Element parent);

    public static Optional<Color> getCoverageColor(ElementStore s, int i) {
        // Heatmap mode maps the relative weight onto the scheme's gradient; otherwise a positive
        // level gives the partial coverage color, a positive weight alone gives the trace coverage
        // color, and neither gives an empty result.
        if (s.mode == DisplayMode.HEATMAP) {
            float rw = s.getRelativeWeight(i);
            return Optional.of(ColorScheme.getInstance().gradient.interpolate(rw));
        }
        if (s.getLevel(i) > 0) {
            return Optional.of(PART_COV_COL);
        }
        if (s.getWeight(i) > 0) {
            return Optional.of(TRACE_COV_COL);
        }
        return Optional.empty();
    }

    /** Called after an element was inserted or changed, to update its entry at the given index. */
    public abstract void onInserted(ElementStore stateSet, Element element, int index);

    protected final Graphics2D createGraphics() {
        // Returns a fresh copy of the editor's graphics, which the caller must dispose; when
        // getGraphics gives null it logs a warning with a stack trace and returns null.
        Graphics graphics = editor.getGraphics();
        if (graphics != null) {
            return (Graphics2D) graphics.create();
        } else {
            System.out.println("\\u001B[31m WARNING: getGraphics() returned null, calculating bounds with default font metrics \\u001B[0m");
            new RuntimeException().printStackTrace();
            return null;
        }
    }
}
