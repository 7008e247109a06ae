/*
 * Editor operations a transfer handler relies on: selection and edit checks, cut, paste, mode
 * setting and data import.
 */
package unnamed;

import javax.swing.TransferHandler;

public interface EditorTransferTarget {
    boolean hasSelection();
    boolean isEditable();
    void cut();
    void paste();
    TemplateExporter getEditor();
    void setMode(int mode);
    boolean canImport(TransferHandler.TransferSupport support);
    boolean importData(TransferHandler.TransferSupport support);
}
