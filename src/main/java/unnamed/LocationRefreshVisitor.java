/*
 * Walks a template and asks the location renderer to update each location it reaches; the renderer
 * runs it when detaching a template.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Location;

final class LocationRefreshVisitor extends AbstractVisitor {
    private LocationRenderer owner;
    LocationRefreshVisitor(LocationRenderer _owner) {
        owner = _owner;
    }

    @Override
    public final void visitLocation(Location obj) {
        owner.update(obj);
    }
}
