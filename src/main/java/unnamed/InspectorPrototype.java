/*
 * Builds the property set for showing a project as a tree, on top of the empty error and
 * occurrence lists that ReportPrototype sets first. It adds localized captions for the project,
 * declarations and system declarations nodes and a "<Untitled>" default name. For timed templates
 * and LSC templates it adds "name" as the label entry, a small SVG icon and a declarations
 * caption.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.util.ResourceBundle;

import javax.swing.Icon;

public final class InspectorPrototype extends ReportPrototype {

    /**
     * Looked up once per instance; a key missing from the bundle throws MissingResourceException
     * while the constructor runs.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("locale.SystemInspector");
    /**
     * Icons follow the global font scale, e.g. scale 1.5 gives round(16 × 1.5) = 24 pixels square.
     */
    private final int iconSize = Math.round(16 * Main.mainOptions.fontScale);
    private final Icon timedIcon = SvgMultiResolutionImage.createSizedIcon("timedauto.svg", iconSize, iconSize);
    private final Icon lscIcon = SvgMultiResolutionImage.createSizedIcon("lsctemplateicon.svg", iconSize, iconSize);
    
    public InspectorPrototype(){
        // Entries alternate key then value; the template entries appear twice, once under
        // "#template" and once under "#lscTemplate", and differ only in their icon.
        setProperties(new Object[]
            {
                "#tree.label",                       "#tree.caption",
                "#tree.caption",                     bundle.getString("si_tree_project"),

                "declaration:#tree.label",           "#tree.caption",
                "declaration:#tree.caption",         bundle.getString("si_tree_declarations"),
                "#name",                             "<Untitled>",

                "system:#tree.label",                "#tree.caption",
                "system:#tree.caption",              bundle.getString("si_tree_systemDeclarations"),

                "#template/#tree.label",             "name",
                "#template/#tree.icon",              timedIcon,

                "#template/declaration:#tree.label", "#tree.caption",
                "#template/declaration:#tree.caption", bundle.getString("si_tree_declarations"),

                "#lscTemplate/#tree.label",             "name",
                "#lscTemplate/#tree.icon",              lscIcon,

                "#lscTemplate/declaration:#tree.label", "#tree.caption",
                "#lscTemplate/declaration:#tree.caption", bundle.getString("si_tree_declarations")
            });
    }

}
