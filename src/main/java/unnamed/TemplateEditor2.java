/*
 * Sets up a process panel whose view is a TemplateTooltipPane with one renderer per element kind.
 * Location names, invariants and exponential rates, and edge select, guard, assignment,
 * synchronisation and probability labels each get a TranslatedLabelProvider built from the shared
 * view options and translator. Transitions, locations, branch points and comments get their own
 * renderers. The location and transition renderers are kept in fields, so updateLocation and
 * updateEdge can change highlights and marks after construction.
 */
package unnamed;

import com.talvitec.model.Translator;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;

import java.util.HashMap;
import java.util.Map;

public final class TemplateEditor2 extends AbstractProcessPanel
{
  private HighlightProvider locationHandler = new HighlightProvider();

  private ElementMarkProvider edgeHandler = new ElementMarkProvider();

  private BranchPointRenderer branchHandler = new BranchPointRenderer();

  public TemplateEditor2(SimulatorBase owner, String dropDir,
          Translator translator)
  {
    super(owner, dropDir, translator);
    // Raw map from ElementKind to renderer, handed to the view as a single argument.
    Map renderers = new HashMap<>();

    renderers
            .put(ElementKind.STATENAME, new TranslatedLabelProvider(super.viewOptions, "#location", "name", super.translator));
    renderers
            .put(ElementKind.INVARIANT, new TranslatedLabelProvider(super.viewOptions, "#location", "invariant", super.translator));
    renderers
            .put(ElementKind.EXPONENTIALRATE, new TranslatedLabelProvider(super.viewOptions, "#location", "exponentialrate", super.translator));
    renderers
            .put(ElementKind.SELECT, new TranslatedLabelProvider(super.viewOptions, "#edge", "select", super.translator));
    renderers
            .put(ElementKind.GUARD, new TranslatedLabelProvider(super.viewOptions, "#edge", "guard", super.translator));
    renderers
            .put(ElementKind.ASSIGNMENT, new TranslatedLabelProvider(super.viewOptions, "#edge", "assignment", super.translator));
    renderers
            .put(ElementKind.SYNC, new TranslatedLabelProvider(super.viewOptions, "#edge", "synchronisation", super.translator));
    renderers
            .put(ElementKind.PROBABILITY, new TranslatedLabelProvider(super.viewOptions, "#edge", "probability", super.translator));
    renderers.put(ElementKind.TRANSITION, edgeHandler);
    renderers.put(ElementKind.LOCATION, locationHandler);
    renderers.put(ElementKind.BRANCH_POINT, branchHandler);
    renderers.put(ElementKind.COMMENTS, new CommentRenderer(super.viewOptions));
    view = new TemplateTooltipPane(this, renderers, super.viewOptions);
    init();
  }

  /**
   * The location goes straight to the renderer registered for LOCATION elements.
   */
  public final void updateLocation(Location loc)
  {
    locationHandler.setHighlighted(loc);
  }

  /**
   * A null edge clears every mark; any other edge is marked through the renderer registered for
   * TRANSITION elements.
   */
  public final void updateEdge(Edge edge)
  {
    if (edge == null)
    {
      edgeHandler.clearMarks();
    }
    else
    {
      edgeHandler.mark(edge);
    }
  }
}
