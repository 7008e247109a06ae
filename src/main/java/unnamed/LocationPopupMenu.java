/*
 * A popup menu for location elements built from its XML layout. For exactly one element, the
 * set-initial checkbox shows that element's "init" flag. For any other count, including zero, the
 * checkbox is disabled.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.awt.Component;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JCheckBoxMenuItem;

@TypeAliases(names = {"editItem", "deleteItem", "colorMenu"})
public final class LocationPopupMenu extends ElementPopupMenu {
    public LocationPopupMenu(List<Element> elements, Consumer<Element> onColor, Consumer<Iterable<Element>> onDelete) {
        super("xml/LocationPopupMenu.xml", elements, onColor, onDelete);

        if (elements.size() == 1) {
            JCheckBoxMenuItem initItem;
            if ((initItem = this.findInitialItem()) != null) {
                initItem.setState(this.elements.get(0).hasFlag("init"));
            }
        } else {
            JCheckBoxMenuItem initItem;
            if ((initItem = this.findInitialItem()) != null) {
                initItem.setEnabled(false);
            }
        }

    }

    // Returns the first menu component that is a checkbox item wired to setInitialAction, or null
    // if there is none. Only the components returned by getMenuComponents are checked, not their
    // children.
    private JCheckBoxMenuItem findInitialItem() {
        Component[] components;
        int count = (components = this.getMenuComponents()).length;

        for (int i = 0; i < count; ++i) {
            Component component = components[i];
            JCheckBoxMenuItem item;
            if (component instanceof JCheckBoxMenuItem && (item = (JCheckBoxMenuItem) component).getAction() == this.setInitialAction) {
                return item;
            }
        }

        return null;
    }
}
