/*
 * Holds one look-and-feel choice: a key, a path and the dark-mode and flat-icon flags, with
 * toString giving the label that lists display.
 */
package unnamed;

public class LookAndFeelOption {
    public final String key;
    private String label;
    public final String path;
    public final Boolean darkMode;
    public final Boolean flatIcons;

    public LookAndFeelOption(String key, String label, String path, Boolean darkMode, Boolean flatIcons) {
        this.key = key;
        this.label = label;
        this.path = path;
        this.darkMode = darkMode;
        this.flatIcons = flatIcons;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
