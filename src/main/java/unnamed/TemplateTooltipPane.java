/*
 * Template view whose tooltip describes the element under the mouse. The mouse point is mapped
 * back through the inverse of the view transform, hit-tested, and passed to TooltipFactory
 * together with the element's visit description.
 */
package unnamed;

import com.talvitec.gui.ViewOptions;
import com.talvitec.model.core2.Element;

import java.awt.event.MouseEvent;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.Map;

final class TemplateTooltipPane extends TemplateView
{

  /**
   * Reused on every call as the destination of the inverse transform.
   */
  private final Point2D scratchPoint = new Point2D.Double();

  private TemplateEditor2 owner;

  TemplateTooltipPane(TemplateEditor2 owner,
                      Map renderer,
                      ViewOptions options)
  {
    super(renderer, options);
    this.owner = owner;
  }

  @Override
  public final String getToolTipText(MouseEvent e)
  {
    try
    {
      viewTransform.inverseTransform(e.getPoint(), scratchPoint);

      int index = findElementAt(scratchPoint.getX(), scratchPoint.getY());

      // An index of -1 means no element lies at that point, and null hides the tooltip.
      if (index == -1)
      {
        return null;
      }

      String tooltipObj = TooltipFactory.buildTooltip((Element) getElementObject(index),
              this.describeVisits(index));

      return tooltipObj;
    }
    catch (NoninvertibleTransformException ex)
    {
    }

    // A view transform that cannot be inverted also yields no tooltip.
    return null;
  }
}
