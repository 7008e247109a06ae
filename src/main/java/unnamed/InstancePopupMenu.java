/*
 * A popup menu for an element instance. Its layout is loaded from XML, and it is handed the boards
 * plus the selection and unassign callbacks.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.util.List;
import java.util.function.Consumer;

@TypeAliases(names = {
  "editItem",
  "deleteItem",
  "colorMenu"
})
public final class InstancePopupMenu extends  ElementPopupMenu {
	public InstancePopupMenu(final List<Element> boards,
							 final Consumer<Element> callback,
							 final Consumer<Iterable<Element>> unassign)  {
		super("xml/InstancePopupMenu.xml",boards,callback,unassign);
	}
}
