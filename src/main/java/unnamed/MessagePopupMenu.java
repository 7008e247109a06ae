/*
 * Popup menu for selected messages, built from its own XML layout; edit and delete requests go to
 * the callbacks the caller supplies.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.util.List;
import java.util.function.Consumer;

@TypeAliases(names = {"editItem", "deleteItem", "colorMenu"})
public final class MessagePopupMenu extends ElementPopupMenu {
    public MessagePopupMenu(List<Element> selection, Consumer<Element> onEdit, Consumer<Iterable<Element>> onDelete) {
        super("xml/MessagePopupMenu.xml", selection, onEdit, onDelete);
    }
}
