/*
 * Base popup menu over a non-empty list of elements. The constructor loads the menu layout, then
 * syncs the color radio items and the flag checkboxes to the values all elements share. Actions
 * built as fields call back into this menu; commonValue decides what counts as shared. Color
 * changes go through the template's command manager.
 */
package unnamed;

import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.SetPropertyCommand;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class ElementPopupMenu extends JMenu {

    final Consumer<Element> editCallback;
    final Consumer<Iterable<Element>> deleteCallback;
    protected CommandManager commandManager;
    protected List<Element> elements;
    protected JMenuItem editItem;
    protected JMenuItem deleteItem;
    protected JMenu colorMenu;
    /**
     * Field initializers run before the constructor body, so these actions already exist when the
     * constructor disables editAction and loads the layout.
     */
    public Action editAction = new EditItemAction(this);
    public Action deleteAction = new DeleteItemAction(this);
    public final AbstractAction setColorAction = new SetColorAction(this);
    public final AbstractAction setDefaultColorAction = new PopupResetColorAction(this);
    public final AbstractAction setPropertyAction = new PopupPropertyAction(this);
    public final AbstractAction setInitialAction = new PopupInitialLocationAction(this);

    /**
     * Builds one color command per element and hands all of them to a single execute call.
     */
    final void setColor(Color color) {
        List<Command> commands = new ArrayList<>();
        for (Element element : this.elements) {
            SetPropertyCommand command = new SetPropertyCommand(element, "color", color);
            commands.add(command);
        }
        this.commandManager.execute(commands.toArray(new Command[0]));
    }

    public ElementPopupMenu(String menuFileName, List<Element> elements, Consumer<Element> editCallback,
                            Consumer<Iterable<Element>> deleteCallback) {
        // Editing needs exactly one element. The list must not be empty, because elements.get(0)
        // below supplies the command manager.
        if (elements.size() != 1) {
            this.editAction.setEnabled(false);
        }
        this.commandManager = elements.get(0).getTemplate().getCommandManager();
        this.elements = elements;
        this.editCallback = editCallback;
        this.deleteCallback = deleteCallback;
        SwixmlEngine engine = new SwixmlEngine(this);
        engine.load(menuFileName, this);
        // colorMenu can still be null after loading, so the color sync is skipped for layouts
        // without one.
        if (this.colorMenu != null) {
            Optional<Color> color = commonValue(Element::getLocalColor);
            Color defaultColor = elements.get(0).getPrototype().getColor();
            // True only when no element has a local color, despite the name.
            boolean anyDefaults =
                    elements.stream().allMatch(x -> x.getLocalColor() == null);
            // Item 0 stands for the default color and is painted in the prototype's color.
            this.colorMenu.getItem(0).setForeground(defaultColor);
            // Example: all local colors equal to the color of an item whose action command is
            // "#FF0000". That item is selected. If all local colors are null, color is empty and
            // item 0 is selected. Mixed values clear the group.
            if (color.isPresent()) {
                for (Component component : this.colorMenu.getMenuComponents()) {
                    if (((JMenuItem) component).getAction() == setColorAction) {
                        JRadioButtonMenuItem item = (JRadioButtonMenuItem) component;
                        // Color.decode parses the hex action command so it can be compared with
                        // the element color by value.
                        Color color2 = Color.decode(item.getActionCommand());
                        if (color2.equals(color.get())) {
                            item.setSelected(true);
                            break;
                        }
                    }
                }
            } else if (anyDefaults) {
                this.colorMenu.getItem(0).setSelected(true);
            } else {
                this.colorMenu.getItem(0).getModel().getGroup().clearSelection();
            }
        }

        for (Component component : this.getMenuComponents()) {
            if (component instanceof JCheckBoxMenuItem) {
                JCheckBoxMenuItem item = (JCheckBoxMenuItem) component;
                if (item.getAction() == setPropertyAction) {
                    // The key is the text before the first comma; for example, command "a,b" gives
                    // key "a".
                    String key = item.getActionCommand().split(",")[0];
                    // The box is checked only when every element has the flag. Mixed or absent
                    // flags give false.
                    item.setState(commonValue(x -> x.hasFlag(key)).orElse(Boolean.FALSE));
                }
            }
        }
    }

    /**
     * Applies property to the first element and compares the rest with Objects.equals. For
     * example, [red, red] gives red, while [red, null] and [null, null] both give empty. Elements
     * must be non-empty.
     */
    public final <T> Optional<T> commonValue(Function<Element, T> property) {
        T value = property.apply(elements.get(0));
        boolean hasCommonValue =
                elements.stream().skip(1).allMatch(e -> Objects.equals(value, property.apply(e)));
        if (!hasCommonValue)
            return Optional.empty();
        else
            return Optional.ofNullable(value);

    }
}
