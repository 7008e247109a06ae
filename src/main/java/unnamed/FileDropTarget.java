/*
 * Lets a component accept a dragged file whose name ends with a given suffix and passes that file
 * to a subclass. While a drag moves over the target, dragOver asks findFile whether the transfer's
 * file list holds a matching file, and accepts or rejects the drag from that answer. On drop the
 * same search runs again, and only a match reaches onFileDropped. Flavor and I/O failures from
 * reading the transfer are rethrown unchecked.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class FileDropTarget extends DropTarget {

    /**
     * Suffix compared with the end of the lowercased file name, e.g. ".xml" matches "Model.XML".
     */
    private String extension;

    public FileDropTarget(String extension){
        this.extension = extension;
    }

    public abstract void onFileDropped(File file);

    @Override
    public synchronized void drop(DropTargetDropEvent evt) {
        try {
            evt.acceptDrop(DnDConstants.ACTION_LINK);
            File file = null;

            // When no listed file matches, the drop is still accepted but nothing is passed on.
            if((file = findFile(evt.getTransferable())) != null){
                onFileDropped(file);
            }
        } catch (UnsupportedFlavorException | IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public synchronized void dragOver(DropTargetDragEvent evt) {
        try {
            if (findFile(evt.getTransferable()) != null) {
                evt.acceptDrag(DnDConstants.ACTION_COPY);
                return;
            }
            
            evt.rejectDrag();

        } catch (UnsupportedFlavorException | IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private File findFile(Transferable transferable) throws UnsupportedFlavorException, IOException{
        // Only the file-list flavor is searched; any other transfer yields null, and dragOver then
        // rejects the drag.
        if(transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
            Object data = transferable.getTransferData(DataFlavor.javaFileListFlavor);

            // A missing or non-list payload counts as no match rather than an error.
            if(data == null || !(data instanceof List)) return null;

            for(Object obj : (List)data){
                File file = null;

                // Entries that are not File objects are skipped.
                if(!(obj instanceof File) || (file = (File)obj) == null) continue;

                // The first match in list order wins; later matching files in the same drop are
                // ignored.
                if(file.getName().toLowerCase().endsWith(extension))
                    return file;
            }
        }
        return null;
    }
}
