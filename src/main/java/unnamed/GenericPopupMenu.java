/*
 * Builds a popup menu for a list of elements from its XML layout, with no color handler. It hides
 * the edit item and relabels the delete item.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;

@TypeAliases(names = {"editItem", "deleteItem"})
public final class GenericPopupMenu extends ElementPopupMenu {
    public GenericPopupMenu(List<Element> elements, ResourceBundle bundle, String extraPrefix, Consumer<Iterable<Element>> onDelete) {
        super("xml/GenericPopupMenu.xml", elements, null, onDelete);

        this.editItem.setVisible(false);
        // The item's current text serves as a key suffix: with prefix "x." and text "delete", the
        // label is read from key "x.delete". A missing key makes getString throw
        // MissingResourceException.
        this.deleteItem.setText(bundle.getString(extraPrefix + this.deleteItem.getText()));
    }
}
