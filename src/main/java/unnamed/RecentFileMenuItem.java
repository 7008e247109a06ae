/*
 * Menu item for one recent file; it stores its window and file, and its own action opens that file
 * when clicked.
 */
package unnamed;

import java.io.File;

import javax.swing.JMenuItem;

//-----------------------------------------------------------------
// Keep link to recent file
//
final class RecentFileMenuItem extends JMenuItem {
    final MainWindow window;
    File file = null;

    public RecentFileMenuItem(MainWindow w) {
        window = w;
        addActionListener(new RecentFileAction(this, window));
    }

    /**
     * t is the position shown in the label: positions below 10 use their first digit as mnemonic,
     * 10 uses '0', and anything higher gets none.
     */
    public final void setRecentFile(String name, int t) {
        file = new File(name);
        setText(t + ". " + file.getName());
        setToolTipText(file.getPath());
        if (t < 10) setMnemonic(Integer.toString(t).charAt(0));
        else if (t == 10) setMnemonic('0');
        else setMnemonic(0);
    }
}
