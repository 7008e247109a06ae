package unnamed;

import com.talvitec.model.core2.Element;

import java.util.List;
import java.util.function.Consumer;

/**
 * Right-click menu for an edge, containing the edit, delete and color items.
 */
@TypeAliases(names = {"editItem", "deleteItem", "colorMenu"})
public final class EdgePopupMenu extends ElementPopupMenu {
	public EdgePopupMenu(List<Element> selected, Consumer<Element> editAction,
			Consumer<Iterable<Element>> deleteAction) {
		// Items named in TypeAliases are bound from this layout file.
		super("xml/EdgePopupMenu.xml", selected, editAction, deleteAction);
	}
}
