/*
 * Toggle button that offers a pick list in a popup menu and shows the chosen item's text. Each
 * added item or changed selection rebuilds the whole JPopupMenu from the items list.
 * PopupMouseListener shows that menu on the platform popup trigger, and ItemSelectListener writes
 * a clicked index back into selectedIndex before rebuilding.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

public class MenuToggleButton extends JToggleButton {

    public ArrayList<MenuItemData> items = new ArrayList<MenuItemData>();
    public int selectedIndex = 0;
    /**
     * Replaced by a new menu on every rebuild; null until rebuildMenu first runs.
     */
    JPopupMenu popupMenu;
    private PopupMouseListener popupListener = new PopupMouseListener(this);

    public MenuToggleButton() {
        addMouseListener(popupListener);
    }
    
    /**
     * Does not rebuild, so the previous popup and button text stay until the next addItem.
     */
    public final void clear(){
        items = new ArrayList<MenuItemData>();
        selectedIndex = 0;
    }

    public final void addItem(String text, String tooltip, boolean enabled){
        items.add(new MenuItemData(text, tooltip, enabled));
        rebuildMenu();
    }

    /** The value, kept as the tooltip, of the selected item. */
    public final String getValue(){
        return items.get(selectedIndex).tooltip;
    }

    /** Selects the item with the given value; an unknown value changes nothing. */
    public final void selectValue(String value){
        // Matches by tooltip, so the first item with an equal value is the one selected.
        for(int i = 0; i < items.size(); i++){
            if(items.get(i).tooltip.equals(value)){
                selectedIndex = i;
                rebuildMenu();
                return;
            }
        }
    }

    public final void rebuildMenu(){
        popupMenu = new JPopupMenu();
        for(MenuItemData item : items){
            JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(item.text);
            // Found by indexOf; for distinct MenuItemData objects, which addItem always creates,
            // this is the item's own position in the loop.
            int index = items.indexOf(item);
            if(index == selectedIndex){
                menuItem.setSelected(true);
            }

            menuItem.setEnabled(item.enabled);
            menuItem.addActionListener(new ItemSelectListener(this, index));

            popupMenu.add(menuItem);
        }

        // Leaves the text unchanged when selectedIndex is past the end, e.g. index 0 with an empty
        // list after clear.
        if(items.size() <= selectedIndex) return;
        setText(items.get(selectedIndex).text);
    }

}
