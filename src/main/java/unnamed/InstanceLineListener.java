/*
 * Relays model events from an instance node and its x, y and name properties to the owning
 * painter: insertions go to insert, removals to remove, and any property change to update on the
 * changed property's parent element.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;

final class InstanceLineListener extends AbstractEventListener {

  private InstanceLinePainter owner;

  public final void afterInsertion(Node node, Node inserted) {
    ((ElementRenderer) this.owner).insert(inserted);
  }

  @Override
  public final void beforeRemoval(Node node, Node removed) {
    ((ElementRenderer) this.owner).remove(removed);
  }

  @Override
  public final void propertyChanged(Property property, String name, Object oldValue, Object newValue) {
    ((ElementRenderer) this.owner).update(property.getParent());
  }

  InstanceLineListener(InstanceLinePainter x) {
    this.owner = x;
  }
}
