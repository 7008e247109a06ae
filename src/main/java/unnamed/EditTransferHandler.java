/*
 * Provides one shared TransferHandler that routes drag, drop and clipboard work for
 * EditorTransferTarget components to the components themselves; other components get the default
 * behaviour. At construction it registers a FocusOwnerListener, which keeps focusedComponent
 * current and enables or disables the shared cut, copy, paste, delete and select-all actions.
 * Those actions read focusedComponent to decide what they act on.
 */
package unnamed;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public final class EditTransferHandler extends TransferHandler {

    private static ClipboardFlavors flavorSource = TemplateExporter.dataFlavors;
    private DataFlavor[] flavors = {
        flavorSource.templateFlavor,
        flavorSource.lscTemplateFlavor,
        flavorSource.stringFlavor,
        flavorSource.xmlFlavor,
        flavorSource.uriListFlavor, DataFlavor.javaFileListFlavor,
        DataFlavor.stringFlavor
    };

    // The components that receive cut, copy and paste depend on which
    // component currently has the focus. This field stores the component which
    // last got the focus, the field is updated by a PropertyChangeListener
    // on the KeyboardFocusManager.
    Component focusedComponent = null;

    // Cut, copy and paste delegate to TransferHandler's own actions, with the
    // focused component as the event source.
    private final DelegatingAction cutAction =
        new DelegatingAction(this,TransferHandler.getCutAction());
    private final DelegatingAction copyAction =
        new DelegatingAction(this,TransferHandler.getCopyAction());
    private final DelegatingAction pasteAction =
        new DelegatingAction(this,TransferHandler.getPasteAction());
    /**
     * Starts disabled in the constructor and becomes enabled only once focus lands on a component
     * that allows deleting.
     */
    final DeleteAction deleteAction = new DeleteAction(this);
    final SelectAllAction selectAllAction = new SelectAllAction(this);

    // Single shared instance.
    private static final EditTransferHandler instance
        = new EditTransferHandler();

    public static EditTransferHandler getInstance() {
        return instance;
    }

    /**
     * Private, so the focus listener is registered once for the shared instance rather than once
     * per handler.
     */
    private EditTransferHandler() {
        deleteAction.setEnabled(false);
        final KeyboardFocusManager keyboardFocusManager =
          KeyboardFocusManager.getCurrentKeyboardFocusManager();
        final FocusOwnerListener focusOwnerListener =
          new FocusOwnerListener(this);
        keyboardFocusManager.addPropertyChangeListener(
            "focusOwner",focusOwnerListener);
    }

    /**
     * Editors installed here share the same handler and therefore the same focus-driven actions.
     */
    public static void install(EditorPanel2 editor) {
        editor.setTransferHandler(instance);
    }

    public static DelegatingAction getCopyAction() {
        return instance.copyAction;
    }

    public static DelegatingAction getCutAction() {
        return instance.cutAction;
    }

    public static DelegatingAction getPasteAction() {
        return instance.pasteAction;
    }

    @Override
    public final int getSourceActions(JComponent component) {
        if (component instanceof EditorTransferTarget) {
            EditorTransferTarget et = (EditorTransferTarget)component;
            return COPY_OR_MOVE;
        } else {
            return super.getSourceActions(component);
        }
    }

    @Override
    protected final Transferable createTransferable(JComponent component) {
        if (component instanceof EditorTransferTarget) {
            // The editor object returned by the target is used directly as the Transferable.
            return ((EditorTransferTarget)component).getEditor();
        } else {
            return super.createTransferable(component);
        }
    }

    @Override
    protected final void exportDone(JComponent component,
        Transferable transferable,int id) {
        // Passes the finished action id (for example COPY, MOVE or NONE) to the target before the
        // default clean-up runs.
        if (component instanceof EditorTransferTarget) {
            ((EditorTransferTarget)component).setMode(id);
        }
        super.exportDone(component,transferable,id);
    }

    @Override
    public final boolean canImport(TransferSupport transferSupport) {
        Component component = transferSupport.getComponent();
        if (component instanceof EditorTransferTarget) {
            return ((EditorTransferTarget)component).canImport(transferSupport);
        } else {
            return super.canImport(transferSupport);
        }
    }

    @Override
    public final boolean importData(TransferSupport transferSupport) {
        Component component = transferSupport.getComponent();
        if (component instanceof EditorTransferTarget) {
            return ((EditorTransferTarget)component).importData(transferSupport);
        } else {
            return super.importData(transferSupport);
        }
    }
}
