/*
 * Routes a close request on the main window to its exitApplication method.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {
    private MainWindow mainFrame;

    WindowCloseListener(MainWindow mainFrame){
        this.mainFrame = mainFrame;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        mainFrame.exitApplication();
    }
}
