/*
 * Combo box bound to one named property of an element. bind attaches it to an element and
 * property. The focus and action listeners call commit, which writes the selected text back as a
 * SetPropertyCommand when it differs ignoring case. A mouse listener is given a popup with a
 * show-errors item.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.SetPropertyCommand;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PropertyComboBox extends JComboBox<String> {

    Element element;
    String propertyName;
    JPopupMenu popupMenu;

    private final JMenuItem showErrorsItem;

    /**
     * The same listener instance is added and removed across bindings, so removal in bind matches
     * the earlier add.
     */
    private ComboPropertyListener propertyListener = new ComboPropertyListener(this);

    public PropertyComboBox() {
        this.addFocusListener(new FocusCommitListener(this));
        this.popupMenu = new JPopupMenu();
        this.showErrorsItem = new JMenuItem("Show error(s)");
        this.showErrorsItem.addActionListener(new ShowErrorsListener(this));
        this.popupMenu.add(this.showErrorsItem);
        this.addMouseListener(new ComboBoxPopupListener(this));
        this.addActionListener(new CommitListener(this));
    }

    public final void bind(Element element, String propertyName) {
        // Commit runs while element and propertyName still name the old binding, so pending text
        // reaches the old property.
        this.commit();
        if (this.element != null) {
            // Detaching from the old property stops its changes from reaching this combo.
            this.element.getProperty(this.propertyName).removeListener(this.propertyListener);
        }
        this.element = element;
        this.propertyName = propertyName;
        if (this.element != null) {
            // A property that is not local to the element is first given a local empty value,
            // before the listener is attached.
            if (! this.element.isPropertyLocal(this.propertyName)) {
                this.element.setProperty(this.propertyName, "");
            }
            this.element.getProperty(this.propertyName).addListener(this.propertyListener);
            Object value = this.element.getPropertyValue(this.propertyName);
            String str = value.toString();
            this.setSelectedItem(str);
        }
    }

    /**
     * Does nothing when unbound. The property value is cast to String.
     */
    public final void commit() {
        if (this.element != null) {
            String text = (String) this.getSelectedItem();
            // The comparison ignores case, so changing "x" to "X" issues no command.
            if (text.compareToIgnoreCase((String) this.element.getPropertyValue(this.propertyName)) != 0) {
                SetPropertyCommand command = new SetPropertyCommand(this.element, this.propertyName, text);
                this.element.getTemplate().getCommandManager().execute(command);
            }
        }
    }
}
