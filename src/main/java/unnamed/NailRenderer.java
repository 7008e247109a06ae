/*
 * Draws edge nails as fixed-size circles and keeps them matched to the model. The init and remove
 * visitors are shared with the insert listener, which walks nodes added to or removed from the
 * element under "#edge". The change listener follows the nail element under "#nail" and its x and
 * y. attachTemplate inserts each nail it reaches, and detachTemplate updates each one.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Element;

/**
 * Renders the nails of edges and tracks their insertion, removal and movement.
 */
public final class NailRenderer extends FixedCircleShape
{
    // visitors
    protected NailInitVisitor addVisitor = new NailInitVisitor(this);
    /**
     * Both visitors are created once and reused by NailInsertListener on every insertion and
     * removal.
     */
    protected NailRemoveVisitor removeVisitor = new NailRemoveVisitor(this);
    // listeners
    private NailInsertListener edgeListener = new NailInsertListener(this);
    private NailChangeListener nailListener = new NailChangeListener(this);

    @Override
    public final void attachTemplate(AbstractTemplate template)
    {
        template.acceptSafe(addVisitor);
    }

    @Override
    public final void detachTemplate(AbstractTemplate template)
    {
        template.acceptSafe(new NailRefreshVisitor(this));
    }

    @Override
    public final void addListeners(Element obj)
    {
        Element refs = (Element)obj.getPropertyValue("#edge");
        Element nail = (Element)refs.getPropertyValue("#nail");
        refs.addListener(edgeListener);
        nail.addListener(nailListener);
        nail.getProperty("x").addListener(nailListener);
        nail.getProperty("y").addListener(nailListener);
    }

    @Override
    public final void removeListeners(Element obj)
    {
        // This mirrors addListeners with the same listener objects, so nothing stays attached
        // after removal.
        Element refs = (Element)obj.getPropertyValue("#edge");
        Element nail = (Element)refs.getPropertyValue("#nail");
        refs.removeListener(edgeListener);
        nail.removeListener(nailListener);
        nail.getProperty("x").removeListener(nailListener);
        nail.getProperty("y").removeListener(nailListener);
    }
}
