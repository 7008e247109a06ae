/*
 * Applies a chosen look-and-feel option to the shared colour state and answers theme questions for
 * other code. apply records the option as current, installs the dark or light model colours, and
 * builds a ColorScheme whose grid, separator and panel colours come from UIManager, so it reflects
 * whatever look and feel is installed at that moment. Icon lookups pick a directory from the
 * current option's flags and fall back to the classic set. The syntax-editor defaults are built
 * once from the option current at the first call and then reused.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.LinearGradient;
import com.talvitec.model.core2.ModelColors;

import java.awt.Color;
import java.net.URL;

import javax.swing.UIManager;
import javax.swing.text.PlainDocument;

import org.syntax.jedit.SyntaxStyle;
import org.syntax.jedit.TextAreaDefaults;

//-------------------------------------------------------------------------
// Utility methods for managing themes

public final class ThemeManager {
    /**
     * Built on the first getTextAreaDefaults call; a later apply does not rebuild it.
     */
    private static TextAreaDefaults defaults;
    /**
     * Null until apply or getIconDirectory sets it; isFlatIcons, isDarkMode and
     * getTextAreaDefaults read its flags, so one of those two must run first.
     */
    private static LookAndFeelOption current;
    private static String iconRoot = "com/talvitec/resource/icons/";

    public static void apply(LookAndFeelOption option) {
        current = option;

        Color controlColor = UIManager.getColor("EditorPane.background");
        Color background = UIManager.getColor("Panel.background");
        ColorScheme scheme;

        if (current.darkMode) {
            ModelColors.current = ModelColors.getDarkColors();
            scheme = createDarkScheme();
            // createDarkScheme hands back the cached ColorScheme.current, so in dark mode these
            // assignments change that shared object each time; its separator colour is kept.
            scheme.gridColor = controlColor.darker();
            scheme.panelBackground = background;
        } else {
            ModelColors.current = ModelColors.getLightColors();
            scheme = ColorScheme.createInstance();
            scheme.gridColor = controlColor;
            scheme.separatorColor = controlColor;
            scheme.panelBackground = background;
        }

        // With classic icons the header colour is red in both modes, whatever the scheme set
        // before.
        if (!option.flatIcons) scheme.headerColor = Color.RED;

        ColorScheme.instance = scheme;
    }

    private static ColorScheme createDarkScheme() {
        // Built only on the first call; later calls return the same object, including any changes
        // apply has made to it.
        if (ColorScheme.current == null) {
            ColorScheme scheme = new ColorScheme();
            scheme.borderColor = new Color(111, 122, 154);
            scheme.textColor = new Color(0xe8e8e8);
            scheme.caretColor = new Color(0xe8e8e8);
            scheme.headerColor = new Color(117, 160, 244);
            scheme.gridColor = Color.BLACK;
            scheme.separatorColor = new Color(0x303333);
            scheme.panelBackground = UIManager.getColor("Panel.background");
            scheme.selectionColor = new Color(80, 160, 255);
            scheme.highlightColor = new Color(87, 154, 110, 0x51);
            scheme.hintColor = new Color(81, 102, 88);
            scheme.gradient = new LinearGradient(new Color(0x484848), new Color(0xe8e8e8));
            ColorScheme.current = scheme;
        }
        return ColorScheme.current;
    }

    public static Boolean isFlatIcons() {
        return current.flatIcons;
    }

    public static Boolean isDarkMode() {
        return current.darkMode;
    }

    public static String getIconDirectory() {
        // Until something has been applied, the theme in the main options is used; if that is null
        // too, the classic folder is returned. A dark option with flat icons gives DarkFlat/ under
        // the icon root.
        if (current == null) current = Main.mainOptions.getTheme();
        if (current != null && current.flatIcons) {
            String folder = current.darkMode ? "DarkFlat" : "LightFlat";
            return iconRoot + folder + '/';
        } else {
            return iconRoot + "Classic/";
        }
    }

    public static String getClassicIconDirectory() {
        return iconRoot + "Classic/";
    }

    public static URL getIconUrl(String relativePath) {
        // Resolved through the system class loader; a file missing from the themed folder is taken
        // from Classic, and null comes back if neither holds it.
        URL url = ClassLoader.getSystemResource(getIconDirectory() + relativePath);
        if (url == null) url = ClassLoader.getSystemResource(getClassicIconDirectory() + relativePath);
        return url;
    }

    public static TextAreaDefaults getTextAreaDefaults() {
        if (defaults == null) {
            defaults = TextAreaDefaults.getDefaults();
            // Only dark mode overrides the selection, line-highlight and caret colours; light mode
            // keeps the library's defaults.
            if (current.darkMode) {
                defaults.selectionColor = new Color(0x4d4d4d);
                defaults.lineHighlightColor = new Color(0x454545);
                defaults.caretColor = new Color(0xefefef);
            }
            defaults.styles = createStyles(current);
            defaults.rows = 3;
            // The document is replaced before the tab size is put on it.
            defaults.document = new CompoundEditDocument();
            defaults.document.putProperty(PlainDocument.tabSizeAttribute, new Integer(4));
        }
        return defaults;
    }

    private static SyntaxStyle[] createStyles(LookAndFeelOption option) {
        // Slot 0 stays null and slots 1 to 10 are set in both branches; each SyntaxStyle takes a
        // colour, then the italic flag, then the bold flag.
        SyntaxStyle[] styles = new SyntaxStyle[11];
        if (option.darkMode) {
            styles[1] = new SyntaxStyle(new Color(0xf79cc4), true, false);
            styles[2] = new SyntaxStyle(new Color(0xf79cc4), true, true);
            styles[6] = new SyntaxStyle(new Color(0xededed), false, true);
            styles[7] = new SyntaxStyle(new Color(0xededed), true, false);
            styles[8] = new SyntaxStyle(new Color(0x47cc6d), false, false);
            styles[3] = new SyntaxStyle(new Color(0x8c43fa), false, true);
            styles[4] = new SyntaxStyle(new Color(0x8c43fa), false, false);
            styles[5] = new SyntaxStyle(new Color(0xe81a25), false, true);
            styles[9] = new SyntaxStyle(new Color(0xededed), false, true);
            styles[10] = new SyntaxStyle(new Color(0xe81a25), false, true);
        } else {
            styles[1] = new SyntaxStyle(new Color(0x990033), true, false);
            styles[2] = new SyntaxStyle(new Color(0x990033), true, true);
            styles[6] = new SyntaxStyle(Color.black, false, true);
            styles[7] = new SyntaxStyle(Color.black, true, false);
            styles[8] = new SyntaxStyle(new Color(0x009600), false, false);
            styles[3] = new SyntaxStyle(new Color(0x650099), false, true);
            styles[4] = new SyntaxStyle(new Color(0x650099), false, false);
            styles[5] = new SyntaxStyle(new Color(0x990033), false, true);
            styles[9] = new SyntaxStyle(Color.black, false, true);
            styles[10] = new SyntaxStyle(Color.red, false, true);
        }
        return styles;
    }
}
