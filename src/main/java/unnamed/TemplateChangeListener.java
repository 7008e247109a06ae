/*
 * Reacts to any property change by recording the property's parent element, then walking that
 * element's template with a ConditionPropertyVisitor that updates each condition pointing at that
 * element.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;

final class TemplateChangeListener extends AbstractEventListener {

  protected Element element;
  private ConditionPropertyVisitor visitor = new ConditionPropertyVisitor(this);

  final ConditionRenderer owner;

  @Override
  public final void propertyChanged(Property property, String name, Object oldValue, Object newValue) {
    // Must be set before the walk, since the visitor reads this field.
    this.element = property.getParent();
    this.element.getTemplate().acceptSafe(this.visitor);
  }

  TemplateChangeListener(ConditionRenderer x) {
    this.owner = x;
  }
}
