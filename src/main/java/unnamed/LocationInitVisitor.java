/*
 * Walks a template and hands each location it reaches to the location renderer for insertion when
 * the renderer attaches that template.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Location;

final class LocationInitVisitor extends AbstractVisitor {
    private LocationRenderer owner;
    LocationInitVisitor(LocationRenderer _owner) {
        owner = _owner;
    }

    @Override
    public final void visitLocation(Location obj) {
        owner.insert(obj);
    }
}
