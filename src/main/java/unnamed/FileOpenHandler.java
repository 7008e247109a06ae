/*
 * Drop handler that opens a dropped file in the main window, but only when confirmUnsavedChanges
 * returns true.
 */
package unnamed;

import java.io.File;

final class FileOpenHandler extends FileDropTarget {
    private MainWindow mainFrame;

    FileOpenHandler(MainWindow mainFrame, String extension){
        super(extension);
        this.mainFrame = mainFrame;
    }

    @Override
    public final void onFileDropped(File file) {
        if (mainFrame.confirmUnsavedChanges()) {
            mainFrame.openFile(file);
        }
    }
}
