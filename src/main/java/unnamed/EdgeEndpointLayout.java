package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.BranchPoint;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;

/**
 * Determines the visual shape of a transition.
 */
public abstract class EdgeEndpointLayout extends FixedCircleShape {

    /**
     * Listens for changes to a edge.
     */
    private EdgeEventListener nodeListener;

    /**
     * Listens for changes to the edge's nail.
     */
    private NailEventListener nailListener;

    /**
     * Listens for changes to edge's locations.
     */
    private TemplateEventListener locationListener;

    /**
     * Creates listeners.
     */
    public EdgeEndpointLayout() {
        this.nodeListener = new EdgeEventListener(this);
        this.nailListener = new NailEventListener(this);
        this.locationListener = new TemplateEventListener(this);
    }

    /**
     * Returns the source element of a edge.
     * 
     * @param e a edge.
     */
    protected abstract Element getSourceElement(Edge e);

    /**
     * Returns the target element of a edge.
     * 
     * @param e a edge.
     */
    protected abstract Element getTargetElement(Edge e);

    // ----------------------------------------------------------------------
    // Public Methods
    // ----------------------------------------------------------------------

    /**
     * Calculates the horizontal coordinate where the edge leaves its source.
     * 
     * @param o a edge.
     * @return the horizontal start point of the edge.
     */
    @Override
    public final int getX2(Element o) {
        // Returns the point prevRadius along the straight line from the source towards the target,
        // ignoring nails. The radius is 11 for branch points and 18 otherwise. Example: source
        // (0,0) and target (30,40) give 18 / 50 * 30 = 10.8, truncated to 10.
        Edge e = (Edge)o;
        Element next = getTargetElement(e);
        Element prev = getSourceElement(e);
        int prevRadius = 18;
        if (prev instanceof BranchPoint)
            prevRadius = 11;

        int x1 = prev.getX();
        int y1 = prev.getY();
        int x2 = next.getX();
        int y2 = next.getY();

        double dx = x2 - x1;
        double dy = y2 - y1;
        double distance = Math.sqrt(dx * dx + dy * dy);

        // If the source and target coincide, the source coordinate is returned to avoid division
        // by zero.
        if (distance > 0)
            return (int)(x1 + prevRadius / distance * dx);

        return x1;
    }

    /**
     * Calculates the vertical coordinate where the edge leaves its source.
     * 
     * @param o a edge.
     * @return the vertical start point of the edge.
     */
    @Override
    public final int getY2(Element o) {
        // Same rule as getX2 on the vertical axis. Example: 18 / 50 * 40 = 14.4, truncated to 14.
        Edge e = (Edge)o;
        Element next = getTargetElement(e);
        Element prev = getSourceElement(e);
        int prevRadius = 18;
        if (prev instanceof BranchPoint)
            prevRadius = 11;

        int x1 = prev.getX();
        int y1 = prev.getY();
        int x2 = next.getX();
        int y2 = next.getY();

        double dx = x2 - x1;
        double dy = y2 - y1;
        double distance = Math.sqrt(dx * dx + dy * dy);

        if (distance > 0)
            return (int)(y1 + prevRadius / distance * dy);

        return y1;
    }

    /**
     * Attaches a template.
     * 
     * @param t a template.
     */
    @Override
    public final void attachTemplate(AbstractTemplate t) {
        // Inserts every edge of the template into the layout.
        t.acceptSafe(new EdgeAttachVisitor(this));
    }

    /**
     * Detaches a template.
     * 
     * @param t a template.
     */
    @Override
    public final void detachTemplate(AbstractTemplate t) {
        // Visits every edge of the template and calls update on each.
        t.acceptSafe(new EdgeDetachVisitor(this));
    }

    /**
     * Adds change listeners.
     * 
     * @param o an element with #location, #branchpoint and #edge properties.
     */
    @Override
    public final void addListeners(Element o) {
        // Listeners go on the edge, its nail, the nail's x and y, and x and y of both referenced
        // elements, so that any of these moving reaches the layout.
        Element source = (Element)o.getPropertyValue("#location");
        Element target = (Element)o.getPropertyValue("#branchpoint");
        Element edge = (Element)o.getPropertyValue("#edge");
        Element nail = (Element)edge.getPropertyValue("#nail");

        edge.addListener(this.nodeListener);
        nail.addListener(this.nailListener);
        nail.getProperty("x").addListener(this.nailListener);
        nail.getProperty("y").addListener(this.nailListener);
        source.getProperty("x").addListener(this.locationListener);
        source.getProperty("y").addListener(this.locationListener);
        target.getProperty("x").addListener(this.locationListener);
        target.getProperty("y").addListener(this.locationListener);
    }

    /**
     * Removes change listeners.
     * 
     * @param o an element with #location, #branchpoint and #edge properties.
     */
    @Override
    public final void removeListeners(Element o) {
        // Must mirror addListeners exactly; a listener left attached would keep updating the
        // layout.
        Element location1 = (Element)o.getPropertyValue("#location");
        Element location2 = (Element)o.getPropertyValue("#branchpoint");
        Element edge = (Element)o.getPropertyValue("#edge");
        Element nail = (Element)edge.getPropertyValue("#nail");

        edge.removeListener(this.nodeListener);
        nail.removeListener(this.nailListener);
        nail.getProperty("x").removeListener(this.nailListener);
        nail.getProperty("y").removeListener(this.nailListener);
        location1.getProperty("x").removeListener(this.locationListener);
        location1.getProperty("y").removeListener(this.locationListener);
        location2.getProperty("x").removeListener(this.locationListener);
        location2.getProperty("y").removeListener(this.locationListener);
    }

}
