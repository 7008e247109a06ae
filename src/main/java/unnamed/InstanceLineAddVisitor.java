/*
 * Visitor that hands each InstanceLine reached in a template walk to the owning painter's insert
 * method; InstanceLinePainter.attachTemplate runs it.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.lsc.InstanceLine;

final class InstanceLineAddVisitor extends AbstractVisitor {

  private InstanceLinePainter owner;

  @Override
  public final void visitInstanceLine(InstanceLine instanceLine) {
    ((ElementRenderer) this.owner).insert(instanceLine);
  }

  InstanceLineAddVisitor(InstanceLinePainter x) {
    this.owner = x;
  }
}
