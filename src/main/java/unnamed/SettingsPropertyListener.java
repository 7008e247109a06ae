/*
 * Switches the options button icon to its edited form when a "settings" change brings a non-null
 * value, and back when the value is null.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Property;

final class SettingsPropertyListener extends AbstractEventListener {
	private QueryEditor owner;

	SettingsPropertyListener(QueryEditor owner) {
		this.owner = owner;
	}

	public final void propertyChanged(Property property, String name, Object u, Object o) {
		if ("settings".equals(name)) {
			owner.updateOptionsIcon(o != null);
		}
	}
}
