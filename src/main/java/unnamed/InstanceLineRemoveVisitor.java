/*
 * Visitor that, for each InstanceLine reached in a template walk, calls the owning painter's
 * update; InstanceLinePainter.detachTemplate runs it.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.lsc.InstanceLine;

final class InstanceLineRemoveVisitor extends AbstractVisitor {

  private InstanceLinePainter owner;

  @Override
  public final void visitInstanceLine(InstanceLine instanceLine) {
    ((ElementRenderer) this.owner).update(instanceLine);
  }

  InstanceLineRemoveVisitor(InstanceLinePainter x) {
    this.owner = x;
  }
}
