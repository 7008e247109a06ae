/*
 * Hosts a find panel in its own dialog over the main window. The constructor loads the layout,
 * registers the focus and close listeners, and then opens the dialog with the given panel. open
 * and close move the panel in and out and toggle its own close control. isShowing reports whether
 * a panel is currently held, not whether the window is visible.
 */
package unnamed;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

@TypeAliases(names = {})
public final class FindDialog2 extends JDialog {
    // This is null once close() has run, and both isShowing and the key dispatcher read it.
    FindDialog findPanel;
    Runnable onClose;
    public AbstractAction releaseAction = new CloseDialogAction(this);
    private FindWindowFocusListener focusListener = new FindWindowFocusListener(this);
    FindKeyDispatcher keyDispatcher = new FindKeyDispatcher(this);

    public FindDialog2(MainWindow mainWindow, FindDialog findPanel, Runnable onClose) {
        super(mainWindow);

        new SwixmlEngine(this).load("xml/FindPopup.xml", this);
        this.addWindowFocusListener(this.focusListener);
        this.addWindowListener(new FindWindowCloseListener(this, findPanel));

        this.open(findPanel, onClose);
    }

    // A panel can sit in only one container, so a panel that already has a parent is rejected
    // before any state changes.
    public final void open(FindDialog findPanel, Runnable onClose) {
        if (findPanel.getParent() != null) {
            throw new IllegalArgumentException("Passed in FindDialog already has a parent");
        } else {
            this.findPanel = findPanel;
            this.onClose = onClose;
            findPanel.setCloseVisible(false);
            this.add(findPanel, "Center");
            this.setVisible(true);
        }
    }

    public final void close() {
        this.remove(this.findPanel);
        this.findPanel.hideFind();
        this.findPanel.setCloseVisible(true);
        this.findPanel = null;
        this.setVisible(false);
    }

    @Override
    public final boolean isShowing() {
        return this.findPanel != null;
    }
}
