/*
 * Shows suggestions in a scrollable single-selection list inside a Popup owned by the main window.
 * setSuggestions replaces the entries, selects the first and resizes the window to fit. The
 * previous and next actions move that selection, and hide only makes the window invisible.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.language.Suggestion;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.Popup;
import javax.swing.SwingUtilities;

/**
 * A popup listing {@link Suggestion}s for autocompletion, with actions that move the
 * selection to the previous or next entry.
 */
public final class AutocompletePopup extends Popup {
	final JList<Suggestion> list;
    private final JScrollPane scrollPane;
    int rowHeight;
    final SuggestionRenderer renderer;
    final Window window;
    public SelectPreviousAction previousAction;
    public SelectNextAction nextAction;

    public static AutocompletePopup create(MainWindow owner) {
        JList<Suggestion> list = new JList<>();
        // The list cannot take focus, so it never pulls keyboard focus away from the component
        // being edited; mode 0 is single selection.
        list.setFocusable(false);
        list.setSelectionMode(0);
        list.setAutoscrolls(true);
        JScrollPane scrollPane = new JScrollPane(list);
        return new AutocompletePopup(owner, scrollPane, list);
    }

    private AutocompletePopup(MainWindow owner, JScrollPane scrollPane, JList<Suggestion> list) {
        super(owner, scrollPane, 0, 0);
        this.renderer = new SuggestionRenderer();
        this.previousAction = new SelectPreviousAction(this);
        this.nextAction = new SelectNextAction(this);
        this.scrollPane = scrollPane;
        this.list = list;
        this.list.setCellRenderer(this.renderer);
        // This is the window holding the scroll pane after the Popup constructor has added it;
        // resize packs it and hide hides it.
        this.window = SwingUtilities.getWindowAncestor(this.scrollPane);
    }

    public final void setSuggestions(Suggestion[] suggestions, String prefix) {
        this.renderer.prefix = prefix;
        this.list.setListData(suggestions);
        this.list.setSelectedIndex(0);
        this.resize(suggestions.length);
    }

    /**
     * Height allows one row more than the count and is capped at 300 before scaling. For example,
     * rowHeight 20 with 5 items gives min(120, 300) = 120, times a fontScale of 1.5 = 180.
     */
    private void resize(int count) {
        float width = 350.0F * Main.mainOptions.fontScale;
        float height = (float)Math.min(this.rowHeight * (count + 1), 300) * Main.mainOptions.fontScale;
        Dimension size = new Dimension((int)width, (int)height);
        this.scrollPane.setPreferredSize(size);
        this.window.pack();
    }

    public final void hide() {
        this.window.setVisible(false);
    }
}
