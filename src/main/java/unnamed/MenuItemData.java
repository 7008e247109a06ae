/*
 * Immutable popup entry holding the shown text, a tooltip that MenuToggleButton reads as the
 * item's value, and an enabled flag.
 */
package unnamed;

public final class MenuItemData {

    public final String text;
    public final String tooltip;
    public final boolean enabled;

    public MenuItemData(String text, String tooltip, boolean enabled){
        this.text = text;
        this.tooltip = tooltip;
        this.enabled = enabled;
    }


}
