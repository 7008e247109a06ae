/*
 * Keeps the owning menu's settings listener attached to whichever EngineSettings object an element
 * holds. When the element's "settings" property changes, the listener moves from the old object to
 * the new one and the menu is rebuilt from it; a null new value only detaches.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Property;

final class ElementSettingsListener extends AbstractEventListener {

    private EngineSettingsMenu owner;

    ElementSettingsListener(EngineSettingsMenu owner) {
        this.owner = owner;
    }

    @Override
    public final void propertyChanged(Property source, String name, Object oldvalue, Object newvalue) {
        if ("settings".equals(name)) {
            EngineSettings settings = (EngineSettings) oldvalue;
            if (settings != null) {
                settings.removeListener(owner.settingsListener);
            }
            settings = (EngineSettings) newvalue;
            if (settings != null) {
                settings.addListener(owner.settingsListener);
                owner.applySettings(settings);
            }
        }
    }
}
