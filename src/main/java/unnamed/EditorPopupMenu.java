/*
 * Builds a context menu of DefaultEditorKit cut, copy and paste actions, each labelled and given a
 * keyboard shortcut from the locale.SystemInspector resource bundle.
 */
package unnamed;

import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

//----------------------------------------------------------------
//
// Popup menu with cut, copy and paste actions for a text area.
//
//----------------------------------------------------------------

public final class EditorPopupMenu extends JPopupMenu {
    /**
     * Loaded once, when the class is initialised; a missing bundle fails there, and a missing key
     * throws MissingResourceException in the constructor.
     */
    private static final ResourceBundle messages = ResourceBundle.getBundle("locale.SystemInspector");
    private final JTextArea textArea;

    public EditorPopupMenu(JTextArea ta) {
        textArea = ta;
        // A menu item is not a text component, so the editor-kit action acts on the text component
        // that has focus.
        Action action = new DefaultEditorKit.CutAction();
        action.putValue(Action.NAME, messages.getString("si_mb_edit_cut"));
        // KeyStroke.getKeyStroke returns null for a string it cannot parse, and the item then
        // shows no shortcut.
        action.putValue(Action.ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(messages.getString("si_mb_edit_cut_acc")));
        add(action);
        action = new DefaultEditorKit.CopyAction();
        action.putValue(Action.NAME, messages.getString("si_mb_edit_copy"));
        action.putValue(Action.ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(messages.getString("si_mb_edit_copy_acc")));
        add(action);
        action = new DefaultEditorKit.PasteAction();
        action.putValue(Action.NAME, messages.getString("si_mb_edit_paste"));
        action.putValue(Action.ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(messages.getString("si_mb_edit_paste_acc")));
        add(action);
    }

}
