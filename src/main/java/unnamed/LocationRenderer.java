/*
 * Draws locations as round nodes and adds markers for initial, committed and urgent locations.
 * attachTemplate inserts each location a visitor reaches, and detachTemplate updates each one.
 * addListeners and removeListeners subscribe the inherited listener to the element under
 * "#location" and to its init, committed, urgent, x, y and color properties, and unsubscribe it
 * again. Highlighting a location also flags its name, invariant, rate and comments labels, using
 * the kinds given to the constructor.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Location;

import java.awt.Graphics2D;

/**
 * Renders locations and tracks changes to their properties.
 */
public class LocationRenderer extends RoundNodeShape {

    /**
     * Element kinds used to flag the location's companion labels on highlight; they are set once
     * in the constructor.
     */
    private ElementKind nameKind, invariantKind, commentsKind, rateKind;

    public LocationRenderer(int type, ElementKind invariantKind, ElementKind nameKind, ElementKind rateKind, ElementKind commentsKind) {
        super(type, 12);
        this.invariantKind = invariantKind;
        this.nameKind = nameKind;
        this.rateKind = rateKind;
        this.commentsKind = commentsKind;
    }

    @Override
    public final void attachTemplate(AbstractTemplate template) {
        template.acceptSafe(new LocationInitVisitor(this));
    }

    @Override
    public final void detachTemplate(AbstractTemplate template) {
        template.acceptSafe(new LocationRefreshVisitor(this));
    }

    @Override
    public final void addListeners(Element obj) {
        Element refs = (Element)obj.getPropertyValue("#location");
        refs.addListener(listener);
        refs.getProperty("init").addListener(listener);
        refs.getProperty("committed").addListener(listener);
        refs.getProperty("urgent").addListener(listener);
        refs.getProperty("x").addListener(listener);
        refs.getProperty("y").addListener(listener);
        refs.getProperty("color").addListener(listener);
    }

    @Override
    public final void removeListeners(Element obj) {
        // This must detach exactly what addListeners attached, or a removed template would keep
        // notifying this renderer.
        Element refs = (Element)obj.getPropertyValue("#location");
        refs.removeListener(listener);
        refs.getProperty("init").removeListener(listener);
        refs.getProperty("committed").removeListener(listener);
        refs.getProperty("urgent").removeListener(listener);
        refs.getProperty("x").removeListener(listener);
        refs.getProperty("y").removeListener(listener);
        refs.getProperty("color").removeListener(listener);
    }

    @Override
    public final void paintLabel(ElementStore store, int index, Graphics2D g) {
        // The round shape is painted first, so the markers below are drawn on top of it.
        super.paintLabel(store, index, g);

        Element obj = (Element)store.objects[index];
        ColorScheme scheme = ColorScheme.getInstance();
        int x = getX2(obj);
        int y = getY2(obj);

        // The initial-location circle is independent of the arcs below and can appear together
        // with either of them.
        if (getBooleanProperty(obj,"init"))
        {
            drawCircle(g, x, y, scheme.textColor);
        }
        // Committed takes precedence: a location that is both committed and urgent shows only the
        // committed arc. The arcs use different arguments (50/260 against 150/240), so the two
        // marks look different.
        if (getBooleanProperty(obj,"committed"))
        {
            drawArc(g, x, y, scheme.textColor, 50, 260);
        }
        else if (getBooleanProperty(obj,"urgent"))
        {
            drawArc(g, x, y, scheme.textColor, 150, 240);
        }
    }

    @Override
    public final void setLabelHighlight(ElementStore store, int index, boolean flag) {
        Location refs = (Location)store.objects[index];
        // Each companion label is flagged with its own kind, so highlighting the node also marks
        // its name, invariant, rate and comments labels.
        setFlag(nameKind, refs.getLocalProperty("name"), flag);
        setFlag(invariantKind, refs.getLocalProperty("invariant"), flag);
        setFlag(rateKind, refs.getLocalProperty("exponentialrate"), flag);
        setFlag(commentsKind, refs.getLocalProperty("comments"), flag);
        // Bit 1 in the store records this index's highlight, and the repaint shows the new state
        // at once.
        store.setFlagBits(index, flag, 1);
        editor.repaintElement(index);
    }
}
