/*
 * List cell renderer for completion suggestions. It shows HTML label text with the prefix field's
 * text colored and picks an icon by suggestion type. prefix is empty by default, and each cell
 * reads it at render time.
 */
package unnamed;

import com.talvitec.language.Suggestion;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

public class SuggestionRenderer extends DefaultListCellRenderer {

    String prefix = "";

    /**
     * All icons are loaded once, at class initialization, through IconConverter with this class's
     * loader.
     */
    private static final Icon VARIABLE_ICON = loadIcon("variable-12x12.svg");

    private static final Icon FUNCTION_ICON = loadIcon("function-12x12.svg");

    private static final Icon TYPE_ICON = loadIcon("type-12x12.svg");

    private static final Icon CHANNEL_ICON = loadIcon("channel-12x12.svg");

    private static final Icon PROCESS_ICON = loadIcon("template-12x12.svg");

    private static final Icon CHANGED_ICON = loadIcon("changed-12x12.svg");

    @Override
    public Component getListCellRendererComponent(JList<?> list,
                                                  Object value, int index, boolean isSelected, boolean cellHasFocus) {

        Suggestion suggestion = (Suggestion) value;

        // show only the last dotted segment, with the typed prefix highlighted
        String[] names = suggestion.content.split("\\.");
        // The content is split on dots and the last segment is kept, so "sys.clock" shows "clock".
        // replace colors every occurrence of prefix in that segment, not only a leading one.
        super.getListCellRendererComponent(list, "<html>" + names[names.length - 1]
                .replace(prefix, "<font color='#3697e0'>" + prefix + "</font>"), index, isSelected, cellHasFocus);
        Icon icon;
        switch (suggestion.type) {
        case VARIABLE:
            icon = VARIABLE_ICON;
            break;
        case FUNCTION:
            icon = FUNCTION_ICON;
            break;
        case TYPE:
            icon = TYPE_ICON;
            break;
        case CHANNEL:
            icon = CHANNEL_ICON;
            break;
        case PROCESS:
            icon = PROCESS_ICON;
            break;
        default:
            // Any suggestion type not listed above falls back to the changed icon.
            icon = CHANGED_ICON;
        }
        setIcon(icon);

        // The renderer returns itself, so one component instance is reused for every cell.
        return this;
    }

    private static Icon loadIcon(String name) {
        return (IconConverter.loadIcon(name, SuggestionRenderer.class.getClassLoader()));
    }
}
