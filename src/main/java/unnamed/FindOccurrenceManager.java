/*
 * Mirrors the current find occurrences onto their model elements under each element's
 * "#findOccurrences" property. A new result set first takes the previous one off every element,
 * then groups the matches by element and adds them. suspend and resume remove the stored groups
 * from the elements and put them back.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Map;

public final class FindOccurrenceManager extends FindListener {
    private boolean suspended = false;
    /**
     * Holds the last result set, grouped by element. It is kept while suspended so that resume can
     * reapply it.
     */
    private Map<Element, ArrayList<ErrorMatch>> occurrencesByElement = new HashMap<>();

    @Override
    public final void occurrencesChanged(ArrayList<ErrorMatch> occurrences) {
        // Uses the old grouping before it is cleared, so stale entries come off their elements.
        this.occurrencesByElement.forEach(FindOccurrenceManager::removeOccurrences);

        ArrayList source = occurrences;
        FindOccurrenceManager target = this;

        this.occurrencesByElement.clear();

        for (Object o : source) {
            ErrorMatch match = (ErrorMatch) o;

            // Groups matches in input order: m1 and m2 on element A and m3 on B give A to [m1, m2]
            // and B to [m3].
            target.occurrencesByElement.putIfAbsent(match.property, new ArrayList<ErrorMatch>());
            target.occurrencesByElement.get(match.property).add(match);
        }

        // New results are always applied, even while suspended.
        this.suspended = false;
        this.occurrencesByElement.forEach(FindOccurrenceManager::addOccurrences);
    }

    @Override
    public final void suspend() {
        // With nothing stored, suspended stays false, so a later resume does nothing.
        if (!this.occurrencesByElement.isEmpty()) {
            this.occurrencesByElement.forEach(FindOccurrenceManager::removeOccurrences);
            this.suspended = true;
        }

    }

    @Override
    public final void resume() {
        if (this.suspended) {
            this.occurrencesByElement.forEach(FindOccurrenceManager::addOccurrences);
            this.suspended = false;
        }

    }

    private static void addOccurrences(Element element, ArrayList<ErrorMatch> occurrences) {
        // Appends to any list already on the element instead of replacing it.
        ArrayList combined = new ArrayList<ErrorMatch>(Objects.requireNonNullElse((Collection) element.getPropertyValue("#findOccurrences"), List.of()));
        combined.addAll(occurrences);
        element.setProperty("#findOccurrences", combined);
    }

    private static void removeOccurrences(Element element, ArrayList<ErrorMatch> occurrences) {
        List<ErrorMatch> remaining = new ArrayList<ErrorMatch>(Objects.requireNonNullElse((Collection) element.getPropertyValue("#findOccurrences"), List.of()));
        remaining.removeAll(occurrences);
        // An emptied list is stored as null, which clears the property.
        if (remaining.isEmpty()) {
            element.setProperty("#findOccurrences", null);
        } else {
            element.setProperty("#findOccurrences", remaining);
        }

    }
}
