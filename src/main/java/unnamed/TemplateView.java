package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.ViewOptions;
import com.talvitec.model.Translator;
import com.talvitec.model.core2.BranchPoint;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Template;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JViewport;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsbase.util.UserProperties;

/**
 * TALVITEC-specific model view.
 */
public class TemplateView extends EditorCanvas implements SelectionModel {

    /**
     * Positions recorded when locations are first visited.
     */
    private ArrayList<Integer> locationStack = new ArrayList<Integer>();

    /**
     * Positions recorded when transitions are first visited.
     */
    private ArrayList<Integer> edgeStack = new ArrayList<Integer>();

    /**
     * Creates a render component capable of displaying a TALVITEC template.
     */
    public TemplateView(Map<ElementKind, LabelPainter> elementHandlers, ViewOptions options) {
        // Passes null zoom actions; the four-argument constructor accepts them as null.
        this(elementHandlers, options, null, null);
    }

    /**
     * Creates a template view using the specified label painters, options
     * and zoom actions.
     */
    public TemplateView(Map elementHandlers, ViewOptions options,
                        EditorWheelZoomInAction zoomIn, EditorWheelZoomOutAction zoomOut) {
        // The fields set below belong to the superclass, so it must be constructed first.
        super(options, zoomIn, zoomOut);

        // The painter map is copied, so later changes to the caller's map do not reach this view.
        super.elementHandlers = new HashMap<Enum<?>, LabelPainter>(elementHandlers);
        // There is one flag per element kind, indexed by ordinal. All kinds start enabled, and the
        // view options then turn off the label kinds the user has hidden.
        super.typeEnabled = new boolean[ElementKind.copyValues().length];
        Arrays.fill(super.typeEnabled, true);
        super.elements = new LabelModel();

        // Only these eight label kinds follow the options. Names, locations, transitions and
        // branch points always stay enabled.
        setTypeEnabled(ElementKind.SELECT.ordinal(), options.showSelectionLabels);
        setTypeEnabled(ElementKind.GUARD.ordinal(), options.showGuardLabels);
        setTypeEnabled(ElementKind.SYNC.ordinal(), options.showSyncLabels);
        setTypeEnabled(ElementKind.ASSIGNMENT.ordinal(), options.showUpdateLabels);
        setTypeEnabled(ElementKind.PROBABILITY.ordinal(), options.showProbabilityLabels);
        setTypeEnabled(ElementKind.INVARIANT.ordinal(), options.showInvariantLabels);
        setTypeEnabled(ElementKind.EXPONENTIALRATE.ordinal(),
                       options.showExponentialRateLabels);
        setTypeEnabled(ElementKind.COMMENTS.ordinal(), options.showCommentsLabels);
    }

    /**
     * Sets the document to be displayed.
     * 
     * @param document a document.
     */
    @Override
    public final void setDocument(Document document) {
        // Setting the same document again does nothing, not even a repaint.
        if (document != super.document) {
            if (super.document != null)
                for (LabelPainter handler : super.elementHandlers.values())
                    handler.attachDocument(super.document);
            super.document = document;
            // The template belongs to the old document, so it is dropped whenever the document
            // changes. Callers must therefore set the document before the template.
            super.template = null;
            // Each painter receives, as its default type, the kind it is registered under,
            // together with the new document.
            if (super.document != null)
                for (Map.Entry<Enum<?>, LabelPainter> handler : super.elementHandlers.entrySet())
                    handler.getValue().attachView
                        (this, ElementKind.class.cast(handler.getKey()), super.document);
            repaint();
        }
    }

    /**
     * Rebuilds element list, coordinate system and graphical items.
     */
    @Override
    protected final void rebuild(boolean autoZoom) {
        // Only a rebuild without auto zoom starts a fresh element list; with auto zoom the
        // existing labels are kept.
        if (!autoZoom)
            super.elements = new LabelModel();

        if (super.template != null) {
            recalculateBounds(autoZoom);
            if (getParent() instanceof JViewport) {
                // Center content along an axis if it does not fill the viewport
                Dimension dim = ((JViewport)getParent()).getExtentSize();
    
                // This converts the viewport extent into model units. For example, 800 pixels at
                // zoom 2 gives w = 400.
                double w = dim.width / super.zoom;
                double h = dim.height / super.zoom;
    
                // Only the minimum moves, by half the spare width. Example: w = 400 with content
                // from 100 to 300 gives viewMinX = 100 - (400 - 200) / 2 = 0, which leaves a
                // margin of 100 on each side.
                if (w > super.viewMaxX - super.viewMinX)
                    super.viewMinX -= (w - super.viewMaxX + super.viewMinX) / 2;
                if (h > super.viewMaxY - super.viewMinY)
                    super.viewMinY -= (h - super.viewMaxY + super.viewMinY) / 2;
            }
        } else {
            // Without a template the view covers a unit square, so the transform still has a
            // non-empty range.
            super.viewMinX = super.viewMinY = 0;
            super.viewMaxX = super.viewMaxY = 1;
        }

        // Layout, transform and repaint run on both paths, including after the bounds are reset.
        revalidate();
        updateTransform();
        repaint();
    }

    /**
     * Initializes label painters using the specified view options.
     */
    private static Map<ElementKind, LabelPainter>
        createLabelPainters(ViewOptions options, Translator t) {
        // Each call builds fresh painters, so separate exports never share painter state.
        Map<ElementKind, LabelPainter> map = new HashMap<ElementKind, LabelPainter>();

        // Text labels read the named property of a location or edge through the translator, which
        // may be null.
        map.put(ElementKind.STATENAME, new TranslatedLabelProvider(options, "#location", "name", t));
        map.put(ElementKind.INVARIANT, new TranslatedLabelProvider(options, "#location", "invariant", t));
        map.put(ElementKind.EXPONENTIALRATE, new TranslatedLabelProvider(options, "#location", "exponentialrate", t));
        map.put(ElementKind.SELECT, new TranslatedLabelProvider(options, "#edge", "select", t));
        map.put(ElementKind.GUARD, new TranslatedLabelProvider(options, "#edge", "guard", t));
        map.put(ElementKind.ASSIGNMENT, new TranslatedLabelProvider(options, "#edge", "assignment", t));
        map.put(ElementKind.SYNC, new TranslatedLabelProvider(options, "#edge", "synchronisation", t));
        map.put(ElementKind.PROBABILITY, new TranslatedLabelProvider(options, "#edge", "probability", t));

        // The remaining kinds draw marks, highlights, branch points and comments instead of
        // translated properties.
        map.put(ElementKind.TRANSITION, new ElementMarkProvider());
        map.put(ElementKind.LOCATION, new HighlightProvider());
        map.put(ElementKind.BRANCH_POINT, new BranchPointRenderer());

        map.put(ElementKind.COMMENTS, new CommentRenderer(options));

        return map;
    }

    /**
     * Renders the current template into an output stream using the specified
     * options and graphics factory.
     * 
     * @param translator a translator, or {@code null}.
     */
    public static Dimension exportTemplate
        (Template template, OutputStream stream, VectorGraphicsFactoryInterface factory,
         UserProperties properties, ViewOptions options, Translator translator, double zoom) {
        Map<ElementKind, LabelPainter> labelPainters = createLabelPainters(options, translator);

        // Create and connect graphics to a new view
        VectorGraphics exportGraphics =
            factory.create(new NullOutputStream(), new Dimension(10, 10));
        // This first view measures through graphics that write to a null stream, so the layout
        // pass below produces no output.
        ExportView exportView = new ExportView(labelPainters, options, exportGraphics);

        // The document must be set before the template, because setDocument clears the template.
        exportGraphics.startExport();
        exportView.setVisible(true);
        exportView.setZoom(zoom);
        exportView.setDocument(template.getDocument());
        exportView.setTemplate(template);
        exportGraphics.endExport();

        // Render view content into graphics object
        Dimension size = exportView.getPreferredSize();
        // The real output is sized to the preferred size measured in the layout pass.
        VectorGraphics graphics = factory.create(stream, size);

        // With null properties the graphics keep their defaults. The encapsulated setting needs
        // the size applied before the properties are handed over.
        if (properties != null) {
            if (properties.containsKey("Talvitec.Encapsulated"))
                EncapsulatedWriter.applyEncapsulated(properties, size);
            graphics.setProperties(properties);
        }

        // Print into graphics object
        graphics.startExport();
        exportView.print(graphics);
        graphics.endExport();

        // Resetting the document after printing also drops the template from the view.
        exportView.setDocument(null);

        // The returned size matches the dimensions of the written output.
        return size;
    }

    /**
     * Renders the current template into an image with the specified options.
     * 
     * @param translator a translator, or {@code null}.
     */
    public static Image renderTemplate
        (Template template, Translator translator, double zoom) {
        // This uses the global display options, not options passed by the caller.
        Map<ElementKind, LabelPainter> painters =
            createLabelPainters(Main.displayOptions, translator);

        // This small indexed image only supplies a graphics context for layout; its size and
        // colour model do not affect the result.
        Graphics g = new BufferedImage(10, 10, BufferedImage.TYPE_BYTE_INDEXED).getGraphics();
        ImageView view = new ImageView(painters, Main.displayOptions, g);

        view.setVisible(true);
        view.setZoom(zoom);
        // As in export, the document goes before the template because setDocument clears the
        // template.
        view.setDocument(template.getDocument());
        view.setTemplate(template);

        Dimension size = view.getPreferredSize();
        // The casts truncate a fractional preferred size. Pixels that are never painted stay fully
        // transparent.
        Image image = new BufferedImage((int)size.getWidth(),
                                        (int)size.getHeight(),
                                        BufferedImage.TYPE_INT_ARGB_PRE);
        view.print(image.getGraphics());
        view.setDocument(null);

        return image;
    }

    /**
     * Resets all visit counts and recorded positions.
     */
    @Override
    public final void clearSelection() {
        // Zeroes both 16-bit halves of every packed count, together with the maximum weight and
        // the shared counter.
        Arrays.fill(super.elements.packedData, 0);
        super.elements.totalWeight = 0;
        super.state = 0;

        this.locationStack.clear();
        this.edgeStack.clear();
    }

    /**
     * Disables visit highlighting and resets the visit counts.
     */
    @Override
    public final void selectAll() {
        // Clearing dirty makes describeVisits return null for every element.
        super.dirty = false;
        super.elements.mode = DisplayMode.DISABLED;
        clearSelection();
    }

    /**
     * Enables visit highlighting in heatmap or normal mode.
     * 
     * @param isLocked {@code true} for heatmap mode.
     */
    @Override
    public final void setLocked(boolean isLocked) {
        // Sets dirty so visit descriptions are shown; existing counts are kept.
        super.dirty = true;
        super.elements.mode = isLocked ? DisplayMode.HEATMAP : DisplayMode.NORMAL;
    }

    /**
     * Draws a single element on screen.
     */
    @Override
    protected final void paintElement(int id, Graphics2D g) {
        // Disabled kinds are skipped. Every enabled kind needs a painter in the map.
        ElementKind type = getKind(id);
        if (super.typeEnabled[type.ordinal()])
            super.elementHandlers.get(type).paintLabel(super.elements, id, g);
    }

    /**
     * Gets type of a graphical element.
     * 
     * @param id element identifier.
     */
    public final ElementKind getKind(int id) {
        return ElementKind.class.cast(super.elements.getType(id));
    }

    /**
     * Adjusts number of visits of a node and records the position of its
     * first visit.
     */
    @Override
    public final void moveNode(Node node, int v, int pos) {
        int id = -1;

        // Find corresponding label in table
        if (node instanceof Location) {
            id = super.elements.indexOf(node, ElementKind.LOCATION);
            // A position is pushed only when the count leaves zero. The last one is popped only
            // when a negative step brings the count to zero or below. Example: weight 2 with v =
            // -2 pops, but v = -1 does not.
            if (v > 0) {
                if (super.elements.getWeight(id) == 0)
                    this.locationStack.add(pos);
            } else
                if (super.elements.getWeight(id) <= -v)
                    this.locationStack.remove(this.locationStack.size() - 1);
        } else if (node instanceof Edge) {
            id = super.elements.indexOf(node, ElementKind.TRANSITION);
            if (v > 0) {
                if (super.elements.getWeight(id) == 0)
                    this.edgeStack.add(pos);
            } else
                if (super.elements.getWeight(id) <= -v)
                    this.edgeStack.remove(this.edgeStack.size() - 1);
        }
        else if (node instanceof BranchPoint) {
            // Branch points are counted, but no position is recorded for them.
            id = super.elements.indexOf(node, ElementKind.BRANCH_POINT);
        }

        // Adjust weights
        super.elements.packedData[id] += v;
        // totalWeight keeps the largest count ever reached; negative steps never lower it.
        super.elements.totalWeight = Integer.max(super.elements.totalWeight,
                                                 super.elements.getWeight(id));
        repaintElement(id);
        repaint();
    }

    /**
     * Adds to the high-order packed count of a location or edge and
     * repaints that element.
     */
    @Override
    public final void moveNodeBy(Node node, int v) {
        ElementKind t;
        if (node instanceof Location)
            t = ElementKind.LOCATION;
        else if (node instanceof Edge)
            t = ElementKind.TRANSITION;
        else
            return;
        int id = super.elements.indexOf(node, t);
        // The shift puts v into the high-order half of the packed entry; v = 1 adds 65536. Nodes
        // other than locations and edges are ignored, and totalWeight is not touched.
        super.elements.packedData[id] += v << 16;
        repaintElement(id);
    }

    /**
     * Generates the visit description for an element, or {@code null} if
     * there is nothing to show.
     * 
     * @param id element identifier.
     */
    public final String describeVisits(int id) {
        // Returns null while highlighting is disabled.
        if (!super.dirty)
            return null;

        int entire = super.elements.getWeight(id);
        int current = super.elements.getLevel(id);
        if (entire == 0 && current == 0)
            return null;

        // Weight counts visits over the whole trace; level counts visits up to the current
        // position.
        return "Visited <b>" + entire + "</b> times by entire trace and <b>" +
            current + "</b> times until current position.";
    }

    /**
     * Gets the recorded positions of visited locations.
     * 
     * @return location positions.
     */
    @Override
    public final ArrayList<Integer> getXPositions() {
        // Returns the live list, so the caller sees later pushes and pops.
        return this.locationStack;
    }

    /**
     * Returns the recorded positions of visited transitions.
     * 
     * @return transition positions.
     */
    @Override
    public final ArrayList<Integer> getYPositions() {
        return this.edgeStack;
    }

    /**
     * Returns number of locations in the current template.
     * 
     * @return location count.
     */
    @Override
    public final int getColumnCount() {
        // state is a shared counter that the visitor increments, so it must be reset before each
        // count. A template must be set.
        super.state = 0;
        super.template.acceptSafe(new LocationCounter(this));
        return super.state;
    }

    /**
     * Returns number of edges in the current template.
     * 
     * @return transition count.
     */
    @Override
    public final int getRowCount() {
        super.state = 0;
        super.template.acceptSafe(new EdgeCounter(this));
        return super.state;
    }

    /**
     * Returns the element kind with the given ordinal.
     * 
     * @param id an element kind ordinal.
     */
    @Override
    public final Enum<?> getTypeOf(int id) {
        // Here id is a kind ordinal, not an element identifier.
        return ElementKind.copyValues()[id];
    }

    @Override
    public Enum getElementType(int id) {
        return getKind(id);
    }

}
