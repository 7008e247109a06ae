/*
 * Popup menu for selected precharts, built from its own XML layout; edit and delete requests go to
 * the callbacks the caller supplies.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.util.List;
import java.util.function.Consumer;

@TypeAliases(names = {"editItem", "deleteItem", "colorMenu"})
public final class PrechartPopupMenu extends ElementPopupMenu {
    public PrechartPopupMenu(List<Element> selection, Consumer<Element> onEdit, Consumer<Iterable<Element>> onDelete) {
        super("xml/PrechartPopupMenu.xml", selection, onEdit, onDelete);
    }
}
