/*
 * Base Swing panel that hosts a template canvas in a scroll pane, turns mouse and key input into
 * calls on a current tool, and offers cut, selection and export over the canvas elements.
 * setupCanvas must run after a subclass assigns canvas, because it wires the listeners, the key
 * bindings and the select tool. Each mouse event is converted to model coordinates with
 * toModelPoint and passed to the tool held in toolHolder. A pending tool name is applied once the
 * current tool is idle or finishes. The selection model is shared with the canvas and holds the
 * element indices that cut and getEditor use.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.ViewOptions;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.lsc.AnchoredNode;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.LscConstants;
import com.talvitec.model.core2.lsc.LscTemplate;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;

/**
 * A panel that contains template canvas, vertical/horizontal scrollbars.
 */
public abstract class EditorPanel2 extends JPanel implements EditorTransferTarget, ActionListener, MouseListener, MouseMotionListener {
    static final ResourceBundle editorBundle = ResourceBundle.getBundle("locale.Editor");

    static {
        // Reading this key at class load makes a missing SystemInspector entry fail class
        // initialisation through MissingResourceException; the value itself is discarded.
        ResourceBundle.getBundle("locale.SystemInspector");
        ResourceBundle.getBundle("locale.SystemInspector").getString("si_mb_edit_undo_acc");
    }

    /**
     * Refers to the shared Main.editorOptions object, so setSnapToGrid changes snapping for every
     * holder of that object.
     */
    public ViewOptions viewOptions = Main.editorOptions;
    public AbstractTemplate template = null;

    /* components: */
    public EditorCanvas canvas;
    private JScrollPane scrollPane;

    /* editor state: */
    public ObservableValue<EditableItem> toolHolder = new ObservableValue<EditableItem>();
    /**
     * When true and no tool is pending, applyPendingTool keeps the current tool instead of
     * returning to the select tool.
     */
    private boolean selectionPending = false;
    /**
     * Name and flag of the next tool; applyPendingTool consumes them once and resets both.
     */
    public String pendingToolName = null;
    public boolean pendingToolFlag = false;

    /* selection model, if any: */
    protected SelectionState selectionModel = new SelectionState(this);

    private DeleteKeyAction deleteAction = new DeleteKeyAction(this);
    /**
     * Invoked by the Escape action after the current tool, when not null.
     */
    FindNextAction forwardedAction;
    private EscapeKeyAction escapeAction = new EscapeKeyAction(this);

    public TooltipFactory transferHandler = new TooltipFactory();

    public EditorPanel2() {
        // Use borderlayout
        super(new BorderLayout());
    }

    /**
     * Requires canvas to be assigned first; the select tool is activated only after the listeners
     * and key bindings exist.
     */
    protected final void setupCanvas() {
        canvas.addMouseMotionListener(this);
        canvas.addMouseListener(this);
        // The canvas gets the same selection object that the tools and cut use.
        canvas.selection = selectionModel;
        canvas.setAutoscrolls(true);

        ToolTipManager.sharedInstance().registerComponent(canvas);

        // Put the drawing area in a scroll pane.
        scrollPane = new JScrollPane(canvas);
        scrollPane.getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);
        // Scrolling moves by the minimum grid step per unit.
        scrollPane.getVerticalScrollBar().setUnitIncrement(LscConstants.GRIDMIN);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(LscConstants.GRIDMIN);
        add(scrollPane, BorderLayout.CENTER);

        EditTransferHandler.install(this);
        // The command strings become the ActionEvent commands. Delete and Backspace both send
        // Delete, and AbstractTool.onAction reacts only to Escape.
        registerKeyboardAction(deleteAction, "Delete", KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), WHEN_FOCUSED);
        registerKeyboardAction(deleteAction, "Delete", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), WHEN_FOCUSED);
        registerKeyboardAction(escapeAction, "Escape", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), WHEN_FOCUSED);
        registerArrowKey("Up", KeyEvent.VK_UP);
        registerArrowKey("Down", KeyEvent.VK_DOWN);
        registerArrowKey("Left", KeyEvent.VK_LEFT);
        registerArrowKey("Right", KeyEvent.VK_RIGHT);

        activateTool("select-select-tool", true);
        setFocusable(true);
    }

    // Setup arrow key.
    private void registerArrowKey(String direction, int arrowKey) {
        // Only Shift and Shift+Ctrl arrow presses are bound here, each sending the direction name
        // as its command; plain arrows are not bound.
        registerKeyboardAction(deleteAction, direction, KeyStroke.getKeyStroke(arrowKey, KeyEvent.SHIFT_DOWN_MASK), WHEN_FOCUSED);
        registerKeyboardAction(deleteAction, direction, KeyStroke.getKeyStroke(arrowKey, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK), WHEN_FOCUSED);
    }

    /* Various helper methods: */

    private final Point2D scratchPoint = new Point2D.Double();

    /**
     * Get model point from view point. RETURN THE SAME POINT OBJECT
     * EVERY TIME, so don't hold onto the reference..
     */
    public final Point2D toModelPoint(Point2D point) {
        try {
            // The result overwrites scratchPoint, so a second call changes the point returned by
            // the first call. Null comes back when the view transform has no inverse.
            canvas.viewTransform.inverseTransform(point, scratchPoint);
            return scratchPoint;
        } catch (NoninvertibleTransformException exn) {
            return null;
        }
    }

    /* Document handling: */

    public final void setDocument(Document document) {
        // The template is dropped first, which clears the selection and the cached field before
        // the canvas loads the new document.
        setTemplate((AbstractTemplate) null);
        canvas.setDocument(document);
    }

    public final void setTemplate(AbstractTemplate template) {
        // Selected indices point into the canvas's current elements, so they are cleared before
        // the template changes.
        selectionModel.clear();
        canvas.setTemplate(template);
        this.template = template; // Cache it
    }

    public final void setSnapToGrid(boolean isSnap) {
        viewOptions.snapToGrid = isSnap;
    }

    final double getGridSize() {
        // The snap step is a quarter of the grid spacing; for example, a spacing of 40 gives a
        // step of 10.0.
        return 1.0 * canvas.gridSpacing / 4.0;
    }

    public final void setGridVisible(boolean visible) {
        canvas.setShowGrid(visible);
    }

    public abstract void setActiveTool(String name, boolean persistent);

    public final double snapCoordinate(double value) {
        double size = getGridSize();

        // Rounds to the nearest step with Math.round, which rounds halves up. With a step of 10,
        // 23.4 becomes 20 and 25 becomes 30. A step of zero or less leaves the value unchanged.
        return (size > 0) ? Math.round(value / size) * size : value;
    }

    /**
     * Modify the zoom level.
     */
    public final void setZoomLevel(double factor) {
        canvas.setZoom(factor);
    }

    public final String getCurrentToolName() {
        return getCurrentTool().getToolName();
    }

    /**
     * Sets whether the editor is in selection pending state.
     *
     */
    public final void setSelectionPending(boolean flag) {
        selectionPending = flag;
    }

    public final boolean isSelectionPending() {
        return selectionPending;
    }

    /**
     * Notify we are entering selection state.
     *
     */
    protected abstract void startToolAt(Point2D pt);

    /**
     * Activate a given tool by name.
     *
     */
    public abstract void activateTool(String action, boolean preserve);

    public final void applyPendingTool() {

        /* Application of pending tool only happens if there is one: */
        if (pendingToolName != null) {
            activateTool(pendingToolName, pendingToolFlag);
            pendingToolName = null;
            pendingToolFlag = false;
        } else {
            // With nothing pending, the select tool is restored unless a selection is pending.
            if (!selectionPending) {
                activateTool("select-select-tool", true);
            }
        }
    }

    /* broadcast Mouse events to tools */

    protected final EditableItem getCurrentTool() {
        return toolHolder.value;
    }

    static boolean isPanTrigger(MouseEvent e) {
        // Alt with the left button, or the middle button alone, counts as a pan trigger in
        // mousePressed.
        return (e.isAltDown() && e.getButton() == MouseEvent.BUTTON1) || (e.getButton() == MouseEvent.BUTTON2);
    }

    /**
     * Helper method to find the nearest InstanceLine given a point.
     */
    static InstanceLine findNearestInstanceLine(AnchoredNode hit, Point2D point) {
        // Needs at least one anchor, since get(0) throws on an empty list. Distances use x
        // truncated to int, and ties keep the earlier anchor because the test is strict. For
        // example, x 57.9 with anchors at 20, 60 and 54 gives distances of 37, 3 and 3, so the
        // anchor at 60 is returned.
        double x = point.getX();
        List<InstanceLine> ilMapping = hit.getAnchors();

        // Initialize and return if only one instance line.
        int distance = Math.abs(((int) x) - ilMapping.get(0).getX());
        int hitIndex = 0;
        int size = ilMapping.size();
        if (size == 1) {
            return ilMapping.get(0);
        }
        // Iterate the rest and find the closet one and return.
        for (int i = 1; i < size; i++) {
            int d = Math.abs(((int) x) - ilMapping.get(i).getX());

            if (d < distance) {
                distance = d;
                hitIndex = i;
            }
        }

        return ilMapping.get(hitIndex);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getCurrentTool().onAction(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        EditableItem tool = getCurrentTool();

        // Only an idle tool may be replaced. Alt starts a tool at the pointer; otherwise a pending
        // tool is applied. The preview call below reads the current tool again, since either
        // branch may have changed it.
        if (tool.isIdle()) {
            if (e.isAltDown()) {
                startToolAt(toModelPoint(e.getPoint()));
            } else if (pendingToolName != null) {
                applyPendingTool();
            }
        }

        // Pass to handler
        getCurrentTool().previewCondition(toModelPoint(e.getPoint()));
    }

    @Override
    public void mouseExited(MouseEvent e) {
        EditableItem tool = getCurrentTool();

        toModelPoint(e.getPoint());
        tool.onExit();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Make sure we have mouse-focus..
        if (!hasFocus()) {
            // Focus is needed because the key bindings are registered WHEN_FOCUSED.
            requestFocus();
        }

        EditableItem tool = getCurrentTool();

        // Same idle check as in mouseMoved, but a pan trigger takes the place of Alt.
        if (tool.isIdle()) {
            if (isPanTrigger(e)) {
                startToolAt(toModelPoint(e.getPoint()));
            } else if (pendingToolName != null) {
                applyPendingTool();
            }
        }

        // For any tool other than the select tool on an LscView canvas, the instance handler is
        // given the template before the press reaches the tool.
        if (!(getCurrentTool() instanceof SelectTool) && canvas instanceof LscView) {
            canvas.getHandler(LscElementKind.INSTANCE).attachTemplate(template);
        }

        // Pass to handler
        getCurrentTool().onClick(e, toModelPoint(e.getPoint()));

    }

    @Override
    public void mouseDragged(MouseEvent e) {
        getCurrentTool().onDrag(e, toModelPoint(e.getPoint()));
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        getCurrentTool().onRelease(e, toModelPoint(e.getPoint()));
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Presses reach onClick through mousePressed; this completed-click event goes to the
        // separate onClicked.
        getCurrentTool().onClicked(e, toModelPoint(e.getPoint()));
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        getCurrentTool();
        toModelPoint(e.getPoint());
    }

    /**
     * Finish existing transaction.
     */
    public final void endCurrentTool() {
        EditableItem tool = getCurrentTool();
        tool.end();
    }

    @Override
    public final boolean hasSelection() {
        // Reported as true even when no element is selected; getEditor returns null in that case.
        return true;
    }

    @Override
    public final boolean isEditable() {
        return true;
    }

    @Override
    public final void cut() {
        List<Element> selection = new ArrayList<Element>();
        // Selected elements are first collected by canvas index, then deleted together.
        for (int i = 0; i < canvas.elements.count; i++) {
            if (selectionModel.isSelected(i)) {
                selection.add((Element) canvas.getElementObject(i));
            }
        }
        deleteElements(selection);
    }

    private void deleteElements(Iterable<Element> elements) {
        // All elements go into one builder, whose commands are executed in a single call on the
        // template's command manager.
        NodeCommandBuilder builder = new NodeCommandBuilder();
        for (Element e : elements) {
            builder.add(e);
        }
        Command[] list = builder.build(template);
        template.getCommandManager().execute(list);
    }

    @Override
    public final void paste() {
        // Marks every canvas element as selected; nothing is inserted.
        for (int i = 0; i < canvas.elements.count; i++) {
            selectionModel.setSelected(i, true);
        }
    }

    @Override
    public final TemplateExporter getEditor() {
        // The exporter gets the current zoom and every selected element; with none selected the
        // method returns null.
        TemplateExporter exporter = new TemplateExporter(canvas.zoom);

        boolean selectionExistent = false;

        for (int i = 0; i < canvas.elements.count; i++) {
            if (selectionModel.isSelected(i)) {
                Element object = (Element) canvas.getElementObject(i);

                assert exporter.targetTemplate == null;
                exporter.selectedElements.add(object);
                selectionExistent = true;
            }
        }

        if (selectionExistent) {
            // Prepare for write (TemplateExporters specific pre-setup).
            if (exporter.targetTemplate != null) {
                exporter.exportDocument = new Document(TemplateExporter.documentType);
                if (exporter.targetTemplate instanceof Template) {
                    exporter.targetTemplate = exporter.exportDocument.createTemplate();
                } else if (exporter.targetTemplate instanceof LscTemplate) {
                    exporter.targetTemplate = exporter.exportDocument.createLscTemplate();
                }
                exporter.targetTemplate.importInto(exporter.exportDocument);

                exporter.exportDocument.insert(exporter.targetTemplate, null);
            } else {
                if (!exporter.selectedElements.isEmpty()) {
                    // The source template is taken from the first selected element, and an empty
                    // template of the same kind is created in a new export document.
                    AbstractTemplate template = exporter.selectedElements.iterator().next().getTemplate();

                    exporter.exportDocument = new Document(TemplateExporter.documentType);
                    if (template instanceof Template) {
                        exporter.targetTemplate = exporter.exportDocument.createTemplate();
                    } else if (template instanceof LscTemplate) {
                        exporter.targetTemplate = exporter.exportDocument.createLscTemplate();
                    }
                    exporter.exportDocument.insert(exporter.targetTemplate, null);
                    exporter.targetTemplate.importInto(exporter.exportDocument);
                    // The copy map is emptied before the source template is visited with the
                    // exporter.
                    exporter.copyMap.clear();
                    template.acceptSafe(exporter);
                }
            }

            return exporter;
        } else {
            return null;
        }
    }

    @Override
    public final void setMode(int mode) {
        // Only mode 2 acts, by cutting the selection; other values do nothing.
        if (mode == 2) {
            cut();
        }
    }
}
