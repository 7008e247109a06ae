package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Property;

import javax.swing.SwingUtilities;

final class SettingsChangeListener extends AbstractEventListener {

    private EngineSettingsMenu owner;

    SettingsChangeListener(EngineSettingsMenu owner) {
        this.owner = owner;
    }

    /**
     * The parent settings of the property may be null, in which case nothing is done.
     * The actual settings menu update is delayed until after the current change event.
     */
    @Override
    public final void propertyChanged(Property source, String name, Object oldvalue, Object newvalue) {
        final EngineSettings settings = (EngineSettings) source.getParent();
        // updatePending stays true until the queued task runs, so a burst of property changes
        // causes a single rebuild.
        if (settings != null && !owner.updatePending) {
            owner.updatePending = true;
            SwingUtilities.invokeLater(() -> { // After current change event
                owner.updatePending = false;
                owner.applySettings(settings);
                // Marks the document as changed. This requires element to be set when the task
                // runs.
                owner.element.getDocument().setProperty("#settingsChanged", Boolean.TRUE);
            });
        }
    }
}
