package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Location;

/**
 * Used for counting locations in template.
 */
final class LocationCounter extends AbstractVisitor {

   /** View whose counter is incremented. */
   private TemplateView view;

    /**
     * Initializes location counter.
     */
    LocationCounter(TemplateView v) {
        this.view = v;
    }

    /** Increments internal counter for each location. */
    public final void visitLocation(Location location) {
        // Increments the view's shared counter; getColumnCount resets it before visiting.
        this.view.state++;
    }
    
}
