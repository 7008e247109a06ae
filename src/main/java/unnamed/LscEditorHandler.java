/*
 * Chart editor panel that registers a painter for each element kind, creates its canvas and picks
 * an editing tool from whatever lies under a point. startToolAt saves the current tool name and
 * selection flag once, hit-tests the canvas and then calls activateTool with a tool name.
 * activateTool cancels the installed tool, puts the named one into toolHolder and clears the
 * selection of the current tool. Drag and drop accepts only the template flavor from
 * TemplateExporter and merges the dropped template into this editor's template.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.lsc.LscTemplate;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.TransferHandler;

@SuppressWarnings("serial")
public final class LscEditorHandler extends EditorPanel2 {
    public LscEditorHandler() {
        // The map has to be complete before the canvas is constructed, because the canvas receives
        // it as a constructor argument.
        Map map = new HashMap<>();
        map.put(LscElementKind.INSTANCE, new InstanceLinePainter());
        map.put(LscElementKind.MESSAGE, new MessagePainter(LscElementKind.MESSAGELABEL));
        map.put(LscElementKind.MESSAGELABEL, new MessageLabelPainter(viewOptions));
        map.put(LscElementKind.UPDATE, new UpdateRenderer());
        map.put(LscElementKind.CONDITION, new ConditionRenderer());
        map.put(LscElementKind.PRECHART, new PrechartRenderer());
        canvas = new LscEditorCanvas(this, map, viewOptions);
        setupCanvas();
    }

    @Override
    public final void startToolAt(Point2D at) {
        // With LSC turned off, activateTool(null, false) matches no tool name, so the previous
        // tool stays in toolHolder, cancelled and with its selection cleared.
        if (!Main.LSC) {
            activateTool(null, false);
            return;
        }
        // Only the first call after pendingToolName is cleared records the tool and selection flag
        // in effect; later calls keep the saved state.
        if (pendingToolName == null) {
            pendingToolName = getCurrentToolName();
            pendingToolFlag = isSelectionPending();
        }

        // A point over empty space gives index -1 and starts the instance tool. A point over an
        // instance line starts the message tool, over a prechart the prechart tool, and over any
        // other element the select tool.
        int index = canvas.findElementAt(at.getX(), at.getY());
        if (index == -1) {
            activateTool("select-instance-tool", false);
            return;
        }

        // Class.cast throws ClassCastException if the canvas reports an element type that is not
        // an LscElementKind.
        LscElementKind element = (LscElementKind) LscElementKind.class.cast(canvas.getElementType(index));
        if (element == LscElementKind.PRECHART) {
            activateTool("select-prechart-tool", false);
            return;
        } else if (element == LscElementKind.INSTANCE) {
            activateTool("select-message-tool", false);
            return;
        }

        activateTool("select-select-tool", false);
    }

    @Override
    public final void activateTool(String component, boolean activate) {
        // The pending flag is set before the name is matched, so it takes the caller's value even
        // when no tool matches.
        setSelectionPending(activate);
        // Cancelling is skipped when no tool has been installed yet.
        if (toolHolder.value != null) {
            getCurrentTool().cancel();
        }
        // equals is called on the literal, so a null component does not throw; unknown names and
        // null leave toolHolder as it is.
        if ("select-select-tool".equals(component)) {
            toolHolder.setValue(new SelectTool(this));
        } else if ("select-instance-tool".equals(component)) {
            toolHolder.setValue(new InstanceTool(this));
        } else if ("select-prechart-tool".equals(component)) {
            toolHolder.setValue(new PrechartTool(this));
        } else if ("select-message-tool".equals(component)) {
            toolHolder.setValue(new MessageTool(this));
        } else if ("select-condition-tool".equals(component)) {
            toolHolder.setValue(new ConditionTool(this));
        } else if ("select-update-tool".equals(component)) {
            toolHolder.setValue(new SelectUpdateTool(this));
        }
        // Runs on whichever tool is current after the switch, the new one or the kept one.
        getCurrentTool().clearSelection();
    }

    @Override
    public final void setActiveTool(String component, boolean activate) {
        // Intentionally empty.
    }

    /**
     * Utility method for drag-n-drop support.
     *
     * @returns Supported data flavor or null if none is supported.
     */
    private static DataFlavor findSupportedFlavor(TransferHandler.TransferSupport support) {
        // Only one flavor is checked, so the result is either the template flavor or null.
        if (support.isDataFlavorSupported(TemplateExporter.dataFlavors.lscTemplateFlavor)) {
            return TemplateExporter.dataFlavors.lscTemplateFlavor;
        }
        return null;
    }

    /**
     * @returns true if this editor can accept the dragged item, false otherwise.
     */
    @Override
    public final boolean canImport(TransferHandler.TransferSupport support) {
        // True exactly when the template flavor is offered by the drag source.
        return findSupportedFlavor(support) != null;
    }

    /**
     * @returns true if the dragged template was merged into the document,
     * false otherwise.
     */
    @Override
    public final boolean importData(TransferHandler.TransferSupport support) {
        DataFlavor flavor = findSupportedFlavor(support);
        // DataFlavor.match returns false for null, so a drop with no supported flavor falls
        // through to return false.
        if (TemplateExporter.dataFlavors.lscTemplateFlavor.match(flavor)) {
            try {
                // Returns whatever Document.merge reports. Transfer failures are wrapped in
                // RuntimeException, so they propagate instead of producing false.
                return Document.merge((LscTemplate) support.getTransferable().getTransferData(flavor), template);
            } catch (UnsupportedFlavorException | IOException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }
}
