/*
 * Draws edges as polylines with rounded corners and an open arrowhead at the last point, tests
 * mouse hits against the same points, and computes each edge's bounding box. Attaching a template
 * inserts its edges through EdgeDrawVisitor, and the three listeners registered by addListeners
 * turn model changes to edges, nails and locations into update or remove calls. paintLabel,
 * hitLabel and onInserted all walk the edge through one shared EdgePointIterator and reuse one
 * GeneralPath, so each resets them before use.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.BranchPoint;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class EdgeRenderer extends ElementRenderer {
    /**
     * Arrowhead arms are 10 units long at 15 degrees (PI/12) to the edge: the cos part (about
     * 9.66) is how far back from the tip the arms end, the sin part (about 2.59) their sideways
     * offset.
     */
    private final double arrowHeadSin = 10 * Math.sin(Math.PI/12);
    private final double arrowHeadCos = 10 * Math.cos(Math.PI/12);
    private final EdgePointIterator pathIterator = new EdgePointIterator();
    /**
     * Renderers of the label sub-elements; setLabelHighlight passes the edge's highlight on to
     * each of them.
     */
    private final ElementKind selectRenderer;
    private final ElementKind synchronisationRenderer;
    private final ElementKind guardRenderer;
    private final ElementKind assignmentRenderer;
    private final ElementKind probabilityRenderer;
    private final ElementKind commentsRenderer;
    private final ElementKind childRenderer;
    private EdgeListener edgeListener = new EdgeListener(this);
    private NailListener nailListener = new NailListener(this);
    private LocationListener locationListener = new LocationListener(this);
    /**
     * Five units drawn, five skipped; shared by the cached dashedStroke and the heatmap dashed
     * strokes built in createStroke.
     */
    private final float[] dashPattern = {5, 5};
    private final Stroke solidStroke = new java.awt.BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);
    private final Stroke dashedStroke = new java.awt.BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 0, dashPattern, 0);
    private final GeneralPath path = new GeneralPath();

    /**
     * Arguments put synchronisationRenderer before selectRenderer, unlike the field order.
     */
    public EdgeRenderer(int kind, ElementKind synchronisationRenderer, ElementKind selectRenderer, ElementKind guardRenderer, ElementKind assignmentRenderer, ElementKind probabilityRenderer, ElementKind commentsRenderer, ElementKind childRenderer) {
        super(kind);
        this.synchronisationRenderer = synchronisationRenderer;
        this.selectRenderer = selectRenderer;
        this.guardRenderer = guardRenderer;
        this.assignmentRenderer = assignmentRenderer;
        this.probabilityRenderer = probabilityRenderer;
        this.commentsRenderer = commentsRenderer;
        this.childRenderer = childRenderer;
    }

    @Override
    public final void attachTemplate(AbstractTemplate template) {
        EdgeDrawVisitor visitor = new EdgeDrawVisitor(this);
        template.acceptSafe(visitor);
    }

    @Override
    public final void detachTemplate(AbstractTemplate template) {
        // On detach each edge is passed to update, not to remove.
        EdgeRefreshVisitor visitor = new EdgeRefreshVisitor(this);
        template.acceptSafe(visitor);
    }

    @Override
    public final void addListeners(Element root) {
        // The '#nail' element is looked up from the '#edge' element, not from root;
        // removeListeners mirrors these calls one for one and must stay in step with them.
        Element edge = (Element)root.getPropertyValue("#edge");
        edge.addListener(edgeListener);
        edge.getProperty("controllable").addListener(edgeListener);
        Element nail = (Element)edge.getPropertyValue("#nail");
        nail.addListener(nailListener);
        nail.getProperty("x").addListener(nailListener);
        nail.getProperty("y").addListener(nailListener);
        // Coordinate changes of both locations and branch points go to locationListener, which
        // refreshes the edges attached to the moved element.
        Element source = (Element)root.getPropertyValue("#location");
        source.getProperty("x").addListener(locationListener);
        source.getProperty("y").addListener(locationListener);
        Element target = (Element)root.getPropertyValue("#branchpoint");
        target.getProperty("x").addListener(locationListener);
        target.getProperty("y").addListener(locationListener);
    }

    @Override
    public final void removeListeners(Element root) {
        Element edge = (Element)root.getPropertyValue("#edge");
        edge.removeListener(edgeListener);
        edge.getProperty("controllable").removeListener(edgeListener);
        Element nail = (Element)edge.getPropertyValue("#nail");
        nail.removeListener(nailListener);
        nail.getProperty("x").removeListener(nailListener);
        nail.getProperty("y").removeListener(nailListener);
        Element source = (Element)root.getPropertyValue("#location");
        source.getProperty("x").removeListener(locationListener);
        source.getProperty("y").removeListener(locationListener);
        Element target = (Element)root.getPropertyValue("#branchpoint");
        target.getProperty("x").removeListener(locationListener);
        target.getProperty("y").removeListener(locationListener);
    }

    /**
     * Checked in paintLabel between the selected and mouse-over flags; returning false here leaves
     * the colour choice to the flags unless a subclass overrides it.
     */
    public boolean isEmphasized(Element e) {
        return false;
    }

    @Override
    public final void paintLabel(ElementStore storage, int id, Graphics2D g) {
        Edge e = (Edge)storage.objects[id];
        Stroke saveStroke = g.getStroke();
        // Edges without the controllable flag, or starting at a branch point, get a dashed line;
        // the arrowhead later always uses a solid stroke.
        g.setStroke(this.createStroke(storage, id, !e.hasFlag("controllable") || e.getSource() instanceof BranchPoint));
        // Colour priority: flag 4 (selected), isEmphasized, flag 2 (mouse over), flag 1 (set by
        // setLabelHighlight), then a coverage colour if present, else a state colour derived from
        // the edge's own color property.
        if(storage.hasFlag(id, 4)) {
            g.setColor(SELECTED_COL);
        } else if(this.isEmphasized(e)) {
            g.setColor(EMPH_COL);
        } else if(storage.hasFlag(id, 2)) {
            g.setColor(MOUSE_OVER_REL_COL);
        } else if(storage.hasFlag(id, 1)) {
            g.setColor(EMPH_COL);
        } else {
            g.setColor((Color)this.getCoverageColor(storage, id).orElseGet(() -> this.getStateColor(storage, id, (Color)e.getPropertyValue("color"))));
        }

        // Needs at least two points, since next is called twice without checking hasNext.
        this.pathIterator.setEdge(e);
        this.path.reset();
        Point2D p0 = this.pathIterator.next();
        Point2D p1 = this.pathIterator.next();
        this.path.moveTo((float)p0.getX(), (float)p0.getY());
        // Each interior point p1 becomes a rounded corner: a line to 10 units before p1 (skipped
        // when the incoming segment is shorter than 10), then a quadratic curve with p1 as control
        // ending up to 10 units, and at most half the outgoing segment, past p1. Example:
        // p0=(0,0), p1=(100,0), p2=(100,8) gives a line to (90,0) and a curve to (100,4).
        while(this.pathIterator.hasNext()) {
            Point2D p2 = this.pathIterator.next();
            double dx1 = p0.getX() - p1.getX();
            double dy1 = p0.getY() - p1.getY();
            double dx2 = p2.getX() - p1.getX();
            double dy2 = p2.getY() - p1.getY();
            double len1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
            double len2;
            if((len2 = Math.sqrt(dx2 * dx2 + dy2 * dy2)) > 0.0D) {
                if(len1 >= 10.0D) {
                    this.path.lineTo((float)(p1.getX() + 10.0D * dx1 / len1), (float)(p1.getY() + 10.0D * dy1 / len1));
                }

                dx2 = Math.min(len2 / 2.0D, 10.0D) * dx2 / len2;
                dy2 = Math.min(len2 / 2.0D, 10.0D) * dy2 / len2;
                this.path.quadTo((float)p1.getX(), (float)p1.getY(), (float)(p1.getX() + dx2), (float)(p1.getY() + dy2));
                // p1 is moved to the curve's end so it becomes the next corner's incoming point;
                // the iterator's point object is changed in place.
                p1.setLocation(p1.getX() + dx2, p1.getY() + dy2);
            } else {
                // A zero-length outgoing segment, from a repeated point, just gets a straight line
                // to p1.
                this.path.lineTo((float)p1.getX(), (float)p1.getY());
            }

            p0 = p1;
            p1 = p2;
        }

        // Ends at the last point; p0 now holds the start of the final segment, possibly a shifted
        // corner end.
        this.path.lineTo((float)p1.getX(), (float)p1.getY());
        g.draw(this.path);
        this.path.reset();
        // Arrowhead at the last point, pointing along the final segment. Example: final segment
        // (0,0) to (100,0) gives direction (-1,0), base (90.34,0) and arm ends (90.34,2.59) and
        // (90.34,-2.59). A zero-length final segment gets no arrowhead.
        double dx = p0.getX() - p1.getX();
        double dy = p0.getY() - p1.getY();
        double len;
        if((len = Math.sqrt(dx * dx + dy * dy)) > 0.0D) {
            dx /= len;
            dy /= len;
            double px = p1.getX() + this.arrowHeadCos * dx;
            double py = p1.getY() + this.arrowHeadCos * dy;
            dx *= this.arrowHeadSin;
            dy *= this.arrowHeadSin;
            this.path.moveTo((float)(px + dy), (float)(py - dx));
            this.path.lineTo((float)p1.getX(), (float)p1.getY());
            this.path.lineTo((float)(px - dy), (float)(py + dx));
        }

        // The arrowhead is always solid; the caller's stroke is restored afterwards.
        g.setStroke(this.createStroke(storage, id, false));
        g.draw(this.path);
        g.setStroke(saveStroke);
    }

    private Stroke createStroke(ElementStore storage, int id, boolean dashed) {
        float width;
        // In heatmap mode the width grows with the relative weight, e.g. 0.5 gives 0.5 + 0.75 =
        // 1.25, so a new stroke is built per call; otherwise the cached width-1 strokes are
        // reused.
        if(storage.mode == DisplayMode.HEATMAP) {
            width = 0.5F + 1.5F * storage.getRelativeWeight(id);
            return dashed ? new BasicStroke(width, BasicStroke.CAP_ROUND,java.awt.BasicStroke.JOIN_BEVEL, 0, this.dashPattern, 0) : new BasicStroke(width, BasicStroke.CAP_ROUND,BasicStroke.JOIN_BEVEL);
        } else {
            return dashed ? this.dashedStroke : this.solidStroke;
        }
    }

    @Override
    public final boolean hitLabel(ElementStore storage, int id, double x, double y) {
        Edge e = (Edge)storage.objects[id];
        this.pathIterator.setEdge(e);
        // Hits are tested against the straight segments between the raw points, not the rounded
        // corners: a squared distance of at most 9 means within 3 units. The do-while reads a
        // second point before checking hasNext, so two points are needed.
        Point2D p0 = (Point2D)this.pathIterator.next();
        do {
            Point2D p1 = (Point2D)this.pathIterator.next();
            if(Line2D.ptSegDistSq(p0.getX(), p0.getY(), p1.getX(), p1.getY(), x, y) <= 9.0D) {
                return true;
            }

            p0 = p1;
        } while(this.pathIterator.hasNext());

        return false;
    }

    @Override
    public final void setLabelHighlight(ElementStore storage, int id, boolean highlight) {
        Edge edge = (Edge)storage.objects[id];
        // Each label property goes with its matching renderer, and every child node with
        // childRenderer, so labels and children highlight together with the edge.
        this.setFlag(this.selectRenderer, edge.getLocalProperty("select"), highlight);
        this.setFlag(this.guardRenderer, edge.getLocalProperty("guard"), highlight);
        this.setFlag(this.synchronisationRenderer, edge.getLocalProperty("synchronisation"), highlight);
        this.setFlag(this.assignmentRenderer, edge.getLocalProperty("assignment"), highlight);
        this.setFlag(this.probabilityRenderer, edge.getLocalProperty("probability"), highlight);
        this.setFlag(this.commentsRenderer, edge.getLocalProperty("comments"), highlight);
        for (Node child : (Iterable<Node>) (Iterable) edge.getChildren()) {
            this.setFlag(this.childRenderer, child, highlight);
        }

        boolean highlighted = highlight;
        // Bit 1 is the flag paintLabel turns into EMPH_COL when no higher-priority flag is set.
        storage.setFlagBits(id, highlight, 1);
        super.editor.repaintElement(id);
    }

    @Override
    public final void onInserted(ElementStore storage, Element element, int id) {
        // Bounds cover every path point plus both arrowhead arm ends; the rounded corners stay
        // inside, since a quadratic curve lies within the hull of its control points, which are on
        // the polyline.
        this.pathIterator.setEdge((Edge)element);
        Point2D p0 = this.pathIterator.next();
        double maxX;
        double minX = maxX = p0.getX();
        double maxY;
        double minY = maxY = p0.getY();
        double x;
        double y;
        // After the loop p0 is the last point and x, y the one before it, which the arrowhead
        // direction needs.
        do {
            x = p0.getX();
            y = p0.getY();
            p0 = this.pathIterator.next();
            minX = Math.min(minX, p0.getX());
            minY = Math.min(minY, p0.getY());
            maxX = Math.max(maxX, p0.getX());
            maxY = Math.max(maxY, p0.getY());
        } while(this.pathIterator.hasNext());

        double dx = x - p0.getX();
        double dy = y - p0.getY();
        double len;
        // Same arrowhead geometry as paintLabel: the first arm end is (px+dy, py-dx), and
        // subtracting 2*dy from x and adding 2*dx to y gives the second, (px-dy, py+dx).
        if((len = Math.sqrt(dx * dx + dy * dy)) > 0.0D) {
            dx /= len;
            dy /= len;
            double px = p0.getX() + this.arrowHeadCos * dx;
            double py = p0.getY() + this.arrowHeadCos * dy;
            dx *= this.arrowHeadSin;
            dy *= this.arrowHeadSin;
            x = px + dy;
            y = py - dx;
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
            x -= 2.0D * dy;
            y += 2.0D * dx;
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
        }

        // The extremes are moved out by 1 at the minimum and by 3 at the maximum.
        storage.setBounds(id, minX - 1.0D, minY - 1.0D, maxX + 3.0D, maxY + 3.0D);
    }
}
