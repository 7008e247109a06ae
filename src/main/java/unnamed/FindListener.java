/*
 * Provides no-op callbacks for find events, so each listener overrides only what it handles: new
 * occurrence lists, a chosen occurrence, a selected element, and suspend and resume.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.util.ArrayList;
import java.util.EventListener;

public abstract class FindListener implements EventListener {
    public void occurrencesChanged(ArrayList<ErrorMatch> matches) {
    }

    public void occurrenceSelected(ErrorMatch match) {
    }

    public void elementSelected(Element element) {
    }

    public void resume() {
    }

    public void suspend() {
    }
}
