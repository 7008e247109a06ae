/*
 * For each visited Condition whose property named by the owner's typeName is the listener's
 * current element, asks the owning renderer to update that condition.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.lsc.Condition;

final class ConditionPropertyVisitor extends AbstractVisitor {
  private TemplateChangeListener listener;

  ConditionPropertyVisitor(TemplateChangeListener x) {
    this.listener = x;
  }

  @Override
  public final void visitCondition(Condition condition) {
    // Reference comparison: only the very same element object matches.
    if (condition.getProperty(((ErrorLabelRenderer) this.listener.owner).typeName) == this.listener.element) {
      ((ElementRenderer) this.listener.owner).update(condition);
    }
  }
}
