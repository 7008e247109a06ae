/*
 * Builds a popup menu with edit and delete items for a list of elements, loading its layout from
 * an XML resource and handing both callbacks to the superclass. The items' initial texts serve as
 * resource bundle key suffixes.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;

import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;

@TypeAliases(names = { "editItem", "deleteItem" })
public final class EditDeleteMenu
extends ElementPopupMenu {
    public EditDeleteMenu(final List<Element> elements,
                          final ResourceBundle bundle,
                          final Consumer<Element> editCallback,
                          final Consumer<Iterable<Element>> deleteCallback) {
        super("xml/GenericPopupMenu.xml", elements, editCallback, deleteCallback);

        // bundle key prefix depends on the property name shared by all elements
        final String prefix = (String) commonValue(elem -> ((Property) elem).getName())
                .map(pname -> "ptec_" + pname + "_").orElse("ptec_");

        System.out.println(elements.size());

        // Edit stays visible only for a single element; if the common name is "guard", the prefix
        // is "ptec_guard_" and the item's text is appended to it to form the key.
        if (elements.size() != 1)
            this.editItem.setVisible(false);
        else
            this.editItem.setText(bundle.getString(prefix + this.editItem.getText()));
        this.deleteItem.setText(bundle.getString(prefix + this.deleteItem.getText()));
    }
}
