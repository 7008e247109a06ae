/*
 * Forwards each Condition reached in a visit to the owning renderer's insert, reached through an
 * ElementRenderer cast.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.lsc.Condition;

final class ConditionAddVisitor extends AbstractVisitor {
  private ConditionRenderer owner;

  ConditionAddVisitor(ConditionRenderer x) {
    this.owner = x;
  }

  @Override
  public final void visitCondition(Condition condition) {
    ((ElementRenderer) this.owner).insert(condition);
  }
}
