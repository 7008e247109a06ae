/*
 * Find-and-replace panel that searches an element tree for text, keeps the hits in matches, and
 * keeps the status label, the results tree, property highlights and registered FindListeners in
 * step with them. search runs the TextSearchVisitor over the current element and resets the
 * selection to the first hit. The navigation actions go through selectWrapped to selectMatchIndex,
 * which moves the focused flag from hit to hit and sets the "#findOccurrences" property again.
 * Searches run only after a show method has set findActive and while suppressSearch is false.
 * setDocument supplies the element to search and the command manager that replacements run
 * through.
 */
package unnamed;

import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.CompoundCommand;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

// Matches occurrences and displays them in an expandable list.
// Highlights the currently selected occurrence in the document.
// Able to replace and replace all as well.
@TypeAliases(names = {"findTextField", "statusLabel", "nextButton", "prevButton", "replaceTextField", "replaceButton",
        "replaceAllButton", "caseSensitivityButton", "replaceLabel", "replaceButtonPanel", "findResults",
        "resultsPane", "closeButton", "openGlobalFind"})
public class FindDialog extends JPanel {
    private static ResourceBundle bundle = ResourceBundle.getBundle("locale.Editor");
    JScrollPane resultsPane;
    private JPanel replaceButtonPanel;
    JLabel replaceLabel;
    JTextField findTextField;
    JTextField replaceTextField;
    JToggleButton caseSensitivityButton;
    private JLabel statusLabel;
    JButton openGlobalFind;
    private JButton nextButton;
    private JButton prevButton;
    private JButton replaceButton;
    private JButton replaceAllButton;
    private JButton closeButton;

    JTree findResults;

    FilteredTreeModel resultsModel;
    private Element element;
    private Element owner;
    CommandManager commandManager;
    // Position of the selected hit in matches; it stays 0 when there are no hits, so callers check
    // matches before using it.
    int currentIndex = 0;
    // Replaced as a whole by each search with the list the finder filled.
    ArrayList<ErrorMatch> matches = new ArrayList<>();
    final TextSearchVisitor finder = new TextSearchVisitor();
    // Set by setResultsVisible and cleared by hideFind; while it is false, search does nothing.
    private boolean findActive;
    // When true, search returns at once and leaves matches untouched.
    boolean suppressSearch;
    final KeyBindings keyBindings = new KeyBindings();

    // Run by OpenGlobalFindAction, so it must be set before that action fires.
    Runnable openGlobalFindHandler;

    public Action openGlobalFindAction = new OpenGlobalFindAction(this);
    public AbstractAction nextMatchAction = new NextMatchAction(this);
    public AbstractAction prevMatchAction = new PrevMatchAction(this);
    public AbstractAction replaceAction = new ReplaceAction(this);
    public AbstractAction replaceAllAction = new ExecuteCommandAction(this);
    public AbstractAction closeAction = new ShowResultsAction(this);
    private final DocumentChangeHandler documentListener = new DocumentChangeHandler(this);
    private final FindFocusListener focusHandler = new FindFocusListener(this);
    // Cleared by search while it selects in the tree if the find field lacked focus, so
    // onTreeSelection does not forward that selection; search sets it back to true afterwards.
    private boolean focusInFind = true;

    // Builds one command replacing all given occurrences, grouped by the property they are in
    final Command replaceAllCommand(Iterable<ErrorMatch> occurrences, String replacement) {
        // Groups the hits by property in a HashMap, so the order of the per-property commands is
        // not defined.
        Map<Property, List<ErrorMatch>> byProperty = new HashMap<>();
        for (ErrorMatch fo : occurrences) {
            byProperty.putIfAbsent(fo.property, new ArrayList<>());
            byProperty.get(fo.property).add(fo);
        }
        ArrayList<Command> commands = new ArrayList<>();
        byProperty.forEach((property, propertyMatches) -> {
            String value = (String) property.getValue();
            StringBuilder builder = new StringBuilder();
            int i = 0;
            // The hits of one property must come in ascending order without overlap, because the
            // text before each hit is copied from the end of the previous one. For the value
            // "abcabc", hits [0,1) and [3,4) and the replacement "X", the pieces are "", "X",
            // "bc", "X" and then the tail "bc", giving "XbcXbc".
            for (ErrorMatch fo : propertyMatches) {
                builder.append(value, i, fo.start);
                builder.append(replacement);
                i = fo.end;
            }
            builder.append(value, i, value.length());
            // One command per touched property, setting the whole rewritten string.
            commands.add(new SetElementPropertyCommand(owner, property.getParent(), property.getName(), builder.toString()));
        });
        return new CompoundCommand(commands.toArray(new Command[0]));
    }

    // The component fields used below are read straight after the XML load, so the load must come
    // first; the remaining steps wire up keys, focus and listeners.
    public FindDialog() {
        // load the swing interface defined in FindDialog.xml
        new SwixmlEngine(this).load("xml/FindDialog.xml", this);
        keyBindings.bind("UP", prevMatchAction);
        keyBindings.bind("DOWN", nextMatchAction);

        findTextField.addFocusListener(focusHandler);
        replaceTextField.addFocusListener(focusHandler);

        // Enter and Shift+Enter step forwards and backwards only while the find field has focus;
        // Enter in the replace field replaces the current hit.
        findTextField.registerKeyboardAction(nextMatchAction, KeyStroke.getKeyStroke("ENTER"), JComponent.WHEN_FOCUSED);
        findTextField.registerKeyboardAction(prevMatchAction, KeyStroke.getKeyStroke("shift ENTER"), JComponent.WHEN_FOCUSED);
        replaceTextField.registerKeyboardAction(replaceAction, KeyStroke.getKeyStroke("ENTER"), JComponent.WHEN_FOCUSED);

        // Every edit of the find text is reported to documentListener.
        findTextField.getDocument().addDocumentListener(documentListener);

        // Toggling case sensitivity runs the search again with the new mode.
        caseSensitivityButton.addItemListener(ev -> {
            boolean caseSensitive = ev.getStateChange() == ItemEvent.SELECTED;
            finder.caseSensitive = caseSensitive;
            this.search();
        });

        // The item listener reacts only to changes, so the finder is synced once with the button's
        // starting state.
        finder.caseSensitive = caseSensitivityButton.isSelected();
        findResults.addTreeSelectionListener(this::onTreeSelection);

        // The replace controls stay hidden until showReplace.
        setReplaceVisible(false);
        setFocusCycleRoot(true);
        // With matches still empty, this shows the no-results text and disables the navigation
        // buttons.
        updateStatus();
    }

    // Expects matches to be non-empty and the index to lie inside it. The old property is
    // refreshed before currentIndex moves, so its highlight loses the focus mark; the new property
    // is refreshed after focused is set. The tree selection is skipped while the results pane is
    // hidden.
    public final void selectMatchIndex(int index) {
        currentMatch().focused = false; // remove highlight from existing selection
        if (currentMatch().property != matches.get(index).property)
            refreshFindOccurrences(); // refresh highlights of the previous property
        currentIndex = index;
        updateStatus();
        if (resultsPane.isVisible())
            selectInTree(currentMatch());
        currentMatch().focused = true; // add highlight to the new selection
        refreshFindOccurrences();
        fireFindListeners(l -> l.occurrenceSelected(currentMatch()));
    }

    // Inform the highlighter that find occurrences have updated (shifted around)
    // by setting #findOccurrences on the current property again.
    private void refreshFindOccurrences() {
        // Works on whichever property holds the current hit, so currentIndex must point at an
        // existing hit.
        @SuppressWarnings("unchecked")
        List<ErrorMatch> highlights = (List<ErrorMatch>) currentMatch().property.getPropertyValue("#findOccurrences");
        currentMatch().property.setProperty("#findOccurrences", highlights);
    }

    final ErrorMatch currentMatch() {
        // The null result lets selectMatch compare against "no selection" when there are no hits.
        if (matches.isEmpty())
            return null;
        return matches.get(currentIndex);
    }

    public final void selectMatch(ErrorMatch fo) {
        // Null, the current hit, and hits that indexOf cannot find in matches are ignored.
        if (fo == null || fo == currentMatch())
            return;
        int index;
        if ((index = matches.indexOf(fo)) != -1)
            selectMatchIndex(index);
    }

    private void updateStatus() {
        if (matches.isEmpty()) {
            statusLabel.setText(bundle.getString("fd_no_results"));
            setNavigationEnabled(false);
        } else {
            // The position shown is one-based: the first of five hits reads "1/5".
            statusLabel.setText((currentIndex + 1) + "/" + (matches.size()));
            setNavigationEnabled(true);
        }
    }

    // Performs a search, updates all highlights and the results tree and
    // notifies the find listeners. Can be called manually and
    // through DocumentChangeListeners when editing.
    public final void search() {
        if (!findActive || suppressSearch)
            return;

        String searchText = findTextField.getText();
        // workaround: don't support newlines in find. Quoting a newline and trying to
        // replace
        // will only generate an invalid quotation. Therefore, here's a hack:
        searchText = searchText.replace("\\n", "\n");

        // Every search restarts at the first hit.
        currentIndex = 0;
        finder.matches = new ArrayList<>();
        finder.searchText = finder.normalize(searchText);
        // An empty search text skips the traversal and leaves no matches.
        if (!finder.searchText.isEmpty())
            finder.acceptSafely(element);
        matches = finder.matches;
        updateStatus();

        // modify errors in tree on TreeModel
        if (resultsModel != null) { // null for CodeEditor
            // Records whether the user is typing, so that the tree selection below is forwarded
            // only when the find field has focus.
            focusInFind = findTextField.hasFocus();
            Map<Element, List<ErrorMatch>> structure = resultsModel.updateExtraNodes(matches);

            // apply tree expansion states
            structure.keySet().forEach(element -> {
                // Collects the element and its parents up to, but not including, the root. For C
                // under B under the root R this gives [C, B], and the loop below reverses it into
                // the path R, B, C.
                Element[] ancestry = Stream
                        .iterate(element, e -> e != resultsModel.getRoot() && e.getParent() != null, Element::getParent)
                        .toArray(Element[]::new);
                TreePath path = new TreePath(resultsModel.getRoot());
                for (int i = ancestry.length - 1; i >= 0; i--)
                    path = path.pathByAddingChild(ancestry[i]);
                findResults.expandPath(path);
            });

            // put focus on expected element
            if (!matches.isEmpty())
                selectInTree(currentMatch());
            focusInFind = true;
        }

        // The first hit is marked focused, in line with currentIndex 0.
        if (!matches.isEmpty()) {
            currentMatch().focused = true; // add highlight to the new selection
        }

        fireFindListeners(l -> l.occurrencesChanged(matches));
    }

    private void setNavigationEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
        prevButton.setEnabled(enabled);
        replaceButton.setEnabled(enabled);
        replaceAllButton.setEnabled(enabled);
    }

    // The root element and which part of the document to look for
    public final void setDocument(Element newElement, Element owner) {
        // owner may be null, which leaves commandManager null. Listeners are told and a new search
        // runs only when the element actually changes, and the search runs only while the panel is
        // visible.
        Element oldElement = element;
        element = newElement;
        this.owner = owner;
        this.commandManager = owner != null ? owner.getCommandManager() : null;
        if (oldElement != element) {
            fireFindListeners(l -> l.elementSelected(newElement));
            if (isVisible())
                this.search();
        }
    }

    public final void hideFind() {
        // suspend is sent only if the panel was active, so repeated hides notify once.
        if (findActive) {
            fireFindListeners(l -> l.suspend());
        }
        findActive = false;
        setVisible(false);
    }

    // setResultsVisible runs before search because it sets findActive, without which search
    // returns early.
    public final void showFindWithText(boolean showResults, String text) {
        setVisible(true);
        setReplaceVisible(false);
        setResultsVisible(showResults);
        // Null or empty text keeps the field's current text and runs the search on it again.
        if (text == null || text.isEmpty())
            this.search(); // preserve text field state
        else {
            // Line breaks become a typed backslash-n so the one-line field can hold them; search
            // turns them back.
            text = text.replace("\n", "\\n"); // workaround described in search()
            findTextField.setText(text);
            // Selecting the whole text lets the next keystroke overwrite it.
            findTextField.select(0, findTextField.getText().length());
        }
        findTextField.grabFocus();
    }

    // Unlike showFindWithText, this starts no search itself.
    public final void showReplace(boolean showResults) {
        setVisible(true);
        setReplaceVisible(true);
        setResultsVisible(showResults);
        findTextField.grabFocus();
    }

    private void setResultsVisible(boolean visible) {
        // Every show method passes through here, so this is where listeners are resumed and
        // findActive is set.
        resultsPane.setVisible(visible);
        fireFindListeners(l -> l.resume());
        findActive = true;
    }

    private void setReplaceVisible(boolean visible) {
        replaceLabel.setVisible(visible);
        replaceTextField.setVisible(visible);
        replaceButtonPanel.setVisible(visible);
    }

    // Uses the same backslash-n convention as search.
    final String replacementText() {
        // workaround described in search() -
        // can't match on newlines
        return replaceTextField.getText().replace("\\n", "\n");
    }

    final void selectWrapped(int index) {
        if (matches.isEmpty())
            return;
        // floorMod wraps in both directions: with five hits, -1 becomes 4 and 5 becomes 0.
        selectMatchIndex(Math.floorMod(index, matches.size()));
    }

    public final void addFindListener(FindListener listener) {
        listenerList.add(FindListener.class, listener);
    }

    public final void removeFindListener(FindSplitState listener) {
        listenerList.remove(FindListener.class, listener);
    }

    // selecting a search result should update the document and vice versa
    private void selectInTree(ErrorMatch fo) {
        // Selects the path the results model gives for the hit; the tree's selection listener then
        // calls onTreeSelection.
        findResults.setSelectionPath(resultsModel.getPath(fo));
    }

    public final void setCloseVisible(boolean visible) {
        closeButton.setVisible(visible);
    }

    private void fireFindListeners(Consumer<FindListener> action) {
        Object[] listeners = listenerList.getListenerList();
        // Swing's listener list stores class and listener pairs. Walking it from the end notifies
        // the most recently added FindListener first and skips the other listener types held in
        // the same list.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == FindListener.class)
                action.accept((FindListener) listeners[i + 1]);
        }
    }

    private void onTreeSelection(TreeSelectionEvent e) {
        // required in order to see selected element after opening a new tab
        findResults.scrollPathToVisible(e.getPath());

        // ignore focus loss to findTextField when navigating tree
        if (!focusInFind)
            return;

        // forward event
        Object[] listeners = listenerList.getListenerList();
        // Listeners added through addResultsSelectionListener are stored under
        // TreeSelectionListener.class and are reached here, the last added first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeSelectionListener.class)
                ((TreeSelectionListener) listeners[i + 1]).valueChanged(e);
        }
    }

    public final void addResultsSelectionListener(ElementTreeSelectionListener l) {
        // Stored in the same list as the FindListeners but under a different class key, so
        // fireFindListeners never calls these listeners.
        listenerList.add(TreeSelectionListener.class, l);
    }

}
