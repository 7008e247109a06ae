/*
 * Abstract simulator tab that shows one panel per process of the current system, together with a
 * trace list and a variable tree. Every change of the system calls reset, which empties mainArea
 * and then calls rebuildProcessPanels. That method creates a TemplateEditor2 for each process and
 * connects it to the process template. A document change only sets needsRefresh, and calls redo as
 * well while the tab is visible. Trace files are loaded and saved through a file dialog that is
 * built once, using the TraceListModel the subclass provides. Zoom requests go to every process
 * panel, and the small action classes call back into this object.
 */
package unnamed;

import com.talvitec.engine.ProtocolException;
import com.talvitec.engine.protocol.ParseException;
import com.talvitec.gui.Main;
import com.talvitec.gui.ViewOptions;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.CommonConstants;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.system.TraceItem;
import com.talvitec.model.system.TalvitecSystem;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Base class of the simulator tabs showing the processes of the system and a trace.
 */
public abstract class SimulatorBase extends ZoomablePanel implements CommonConstants {
    /** The simulator this simulator tab belongs to */
    public final MainWindow simulator;

    /**
     * Holds the current system; the constructor adds a listener here that resets the tab whenever
     * the system changes.
     */
    public final ObservableRepository<TalvitecSystem> systemHolder;
    /**
     * Panel i belongs to systemHolder.get().getProcess(i). The array starts empty and is replaced
     * on every rebuild.
     */
    public TemplateEditor2[] processPanels = new TemplateEditor2[0];

    public VariableTree variableTree;
    public JList<TraceItem> traceList;

    public JSlider slider;

    public JPanel mainArea;
    public MscScrollPane zoomer;

    /**
     * Preferred size of mainArea after the last rebuild; it stays null until the first rebuild,
     * which therefore always applies the initial zoom.
     */
    private Dimension lastPreferredSize;

    protected static final ResourceBundle bundle = ResourceBundle.getBundle("locale.Simulator");

    public final AbstractAction mscZoomInAction = new MscZoomInAction(this);
    public final AbstractAction mscZoomOutAction = new MscZoomOutAction(this);
    public final AbstractAction exportAction = new ExportTraceAction(this);
    public final AbstractAction exportSelectionAction = new ExportSelectionAction(this);

    /**
     * Visibility flags copied from the system at the end of each rebuild that has a system.
     */
    public boolean[] visibleProcesses;
    /**
     * Set by document changes and cleared only when a rebuild finds a system.
     */
    public boolean needsRefresh = true;
    /**
     * True from reset until rebuildProcessPanels begins.
     */
    public boolean resetPending = false;
    public boolean scrollEnabled = true;
    public boolean hasTrace = false;

    private FileChooser traceFileDialog;
    /**
     * One shared listener, which rebuilds remove and then add again so that it is attached to
     * mainArea at most once.
     */
    private final ZoomWheelListener wheelListener = new ZoomWheelListener(this);
    protected final WheelZoomInAction wheelZoomInAction;
    protected final WheelZoomOutAction wheelZoomOutAction;

    public abstract TraceListModel getTraceModel();

    public final AbstractAction loadTraceAction = new LoadTraceAction(this);
    public final AbstractAction saveTraceAction = new SaveTraceAction(this);

    public void reset() {
        variableTree.clearTree();
        // The old panels must leave mainArea before the rebuild, which adds new ones; without this
        // step both sets would be shown.
        mainArea.removeAll();
        processPanels = new TemplateEditor2[0];

        resetPending = true;
        hasTrace = false;

        rebuildProcessPanels();
    }

    public final void selectVisibleProcesses() {
        String[] names = new String[processPanels.length];
        boolean[] visibles = new boolean[names.length];

        // Names are read by index from the current system, so the system's processes must line up
        // with processPanels.
        for (int i = 0; i < names.length; i++) {
            names[i] = systemHolder.get().getProcess(i).getName();
            visibles[i] = processPanels[i].isVisible();
        }
        // ask user
        if (VariableSelectDialog.showDialog(simulator,
                bundle.getString("s_visibleProcesses"), names, visibles)) {
            // The same array handed to the dialog is applied here, and nothing changes unless the
            // dialog returns true.
            setVisibleProcesses(visibles);
        }
    }

    public final void selectStep(int i) {
        traceList.setSelectedIndex(i);
        traceList.ensureIndexIsVisible(i);
        traceList.revalidate();
    }

    private FileChooser getTraceFileDialog() {
        // Built on first use and reused afterwards. The filter label includes the subclass's
        // extension, for example extension ext gives "TALVITEC Trace Files (*.ext)".
        if (traceFileDialog == null) {
            traceFileDialog = new FileChooser(simulator);
            String traceExt = getTraceModel().getFileExtension();
            traceFileDialog.addFileFilter(traceExt, "TALVITEC Trace Files (*." + traceExt + ")");
            traceFileDialog.setDirectory(Main.getCurrentDir());
        }
        return traceFileDialog;
    }

    public String openTrace() {
        FileChooser dialog = getTraceFileDialog();

        try {
            // The directory is set again on every open, because the current directory may have
            // changed since the dialog was built.
            dialog.setDirectory(Main.getCurrentDir());
            if (dialog.showOpenDialog(bundle.getString("s_openTraceFile"))) {
                // No selection is reported with the same file-not-found message as a file that
                // cannot be opened.
                InputStream i = dialog.selectedFile == null ? null : new FileInputStream(dialog.selectedFile);
                if (i == null) {
                    throw new FileNotFoundException();
                }
                // The stream is closed even if loading throws; the exception then reaches the
                // catch blocks below.
                try {
                    getTraceModel().loadTrace(systemHolder.get(), i);
                } finally {
                    i.close();
                }

                // The first step is selected only after a load that did not throw.
                selectStep(0);
            }
        } catch (FileNotFoundException e) {
            // This catch must come before IOException, its superclass, or it would never be
            // reached. Failures are shown in error dialogs and are not rethrown.
            Main.errorDialog.showMessage(bundle.getString("s_fileNotFoundError") + ' ' + dialog.getSelectedPath());
        } catch (IOException e) {
            Main.errorDialog.showMessage(e.getMessage());
        } catch (ProtocolException | ParseException e) {
            Main.errorDialog.showWithTrace(bundle.getString("s_notValidTraceFileError"), e);
        }

        // Saving is enabled only if the model holds at least one step, whether the load succeeded
        // or not.
        saveTraceAction.setEnabled(getTraceModel().getSize() > 0);

        // The selected path is returned in every case, including cancel and failure.
        return dialog.getSelectedPath();
    }

    public String saveTrace() {
        FileChooser dialog = getTraceFileDialog();

        try {
            // Unlike openTrace, this does not reset the dialog's directory, and its error message
            // uses the exception text instead of the path.
            if (dialog.showSaveDialog(bundle.getString("s_saveTraceFile"), getTraceModel().getFileExtension())) {
                OutputStream out = dialog.openOutputStream();
                // An output stream that cannot be opened is treated as a missing file.
                if (out == null) {
                    throw new FileNotFoundException();
                }
                try {
                    getTraceModel().saveTrace(out);
                } finally {
                    out.close();
                }
            }
        } catch (FileNotFoundException e) {
            Main.errorDialog.showMessage(bundle.getString("s_fileNotFoundError") + ' ' + e.getMessage());
        } catch (IOException e) {
            Main.errorDialog.showMessage(e.getMessage());
        }
        return dialog.getSelectedPath();
    }

    public final int getCurrentStepIndex() {
        // Clamps the lead selection to the last step. With 5 steps and lead index 7 the result is
        // 4. With no selection the lead index -1 gives -1, and an empty model also gives -1.
        return Math.min(traceList.getLeadSelectionIndex(), getTraceModel().getSize() - 1);
    }

    public abstract void updateLayout();

    public SimulatorBase(MainWindow simulator) {
        this.simulator = simulator;
        this.wheelZoomInAction = new WheelZoomInAction(this);
        this.wheelZoomOutAction = new WheelZoomOutAction(this);
        PluginRegistry repository = simulator.repository;
        systemHolder = repository.getSystemRepository();

        setCanZoom(true);

        // A document change only marks the tab stale; redo runs immediately only while the tab is
        // visible.
        repository.getDocumentRepository().addListener(event -> {
            needsRefresh = true;
            if (isVisible()) {
                redo();
            }
        });

        // Any system change rebuilds the tab from scratch through reset.
        systemHolder.addListener(event -> reset());
    }

    private void setVisibleProcesses(boolean[] visibleProcesses) {
        // An array of a different length, such as flags from before a rebuild, is ignored.
        if (visibleProcesses.length == processPanels.length) {
            for (int i = 0; i < visibleProcesses.length; i++) {
                processPanels[i].setVisible(visibleProcesses[i]);
            }
            mainArea.revalidate();
            mainArea.repaint();
        }
    }

    @Override
    public final void zoomOut() {
        for (TemplateEditor2 process : processPanels) {
            process.zoomIn();
        }
        // Revalidates so that mainArea lays out again with the panels' new sizes.
        mainArea.revalidate();
    }

    @Override
    public final void undo() {
        for (TemplateEditor2 process : processPanels) {
            process.zoomOut();
        }
        mainArea.revalidate();
    }

    @Override
    public final boolean isModified() {
        // Counts as modified only when the trace list holds more than one row, so a list with a
        // single step is not modified.
        return traceList.getModel().getSize() > 1;
    }

    @Override
    public final void zoom(double d) {
        // Sets the same absolute zoom d on every process panel, unlike the stepwise calls above.
        for (TemplateEditor2 process : processPanels) {
            process.setZoom(d);
        }

        mainArea.revalidate();
    }

    public void rebuildProcessPanels() {
        // Cleared first, so a rebuild that finds no system still ends the pending reset.
        resetPending = false;
        variableTree.setFont(DocumentPrototype.codeFontScaled);
        TalvitecSystem system = systemHolder.get();
        // Both trace actions stay disabled while there is no system; the early return leaves
        // needsRefresh as it was.
        loadTraceAction.setEnabled(system != null);
        saveTraceAction.setEnabled(system != null);
        if (system == null) {
            return;
        }

        needsRefresh = false;

        int count = system.getNoOfProcesses();
        // A new array replaces the old one, and each panel is added to mainArea in process order.
        processPanels = new TemplateEditor2[count];

        for (int i = 0; i < count; i++) {
            com.talvitec.model.system.Process process = system.getProcess(i);
            processPanels[i] = new TemplateEditor2(this, process.getName(), process.getTranslator());
            mainArea.add(processPanels[i]);

            // Each panel gets its process template, and its canvas gets that template's document
            // first and then the template itself.
            AbstractProcessPanel panel = processPanels[i];
            AbstractTemplate template = process.getTemplate();
            panel.template = template;
            ((EditorCanvas) panel.view).setDocument(panel.template.getDocument());
            ((EditorCanvas) panel.view).setTemplate(panel.template);
        }

        // The zoom is reset only when the preferred size of mainArea differs from the last
        // rebuild. For example, a fontScale of 2.0 gives zoom 1.5.
        boolean zoomChanged = lastPreferredSize == null || !lastPreferredSize.equals(mainArea.getPreferredSize());

        lastPreferredSize = mainArea.getPreferredSize();

        if (zoomChanged) {
            double zoom = 0.75 * Main.mainOptions.fontScale;
            zoom(zoom);
            // An empty rectangle at the origin scrolls mainArea back to its top-left corner.
            mainArea.scrollRectToVisible(new Rectangle());
        }

        visibleProcesses = system.getVisible();

        // Removing before adding keeps repeated rebuilds from attaching the wheel listener twice.
        mainArea.removeMouseWheelListener(wheelListener);
        mainArea.addMouseWheelListener(wheelListener);
    }

    @Override
    public final void open(String type, boolean b) {
        ViewOptions options = Main.displayOptions;
        ElementKind kind;

        // Maps a label type name to its element kind and display option flag. For example, "sync"
        // sets showSyncLabels to b and toggles SYNC on every process canvas. Unknown names return
        // without changing anything.
        if (type.equals("guard")) {
            kind = ElementKind.GUARD;
            options.showGuardLabels = b;
        } else if (type.equals("select")) {
            kind = ElementKind.SELECT;
            options.showSelectionLabels = b;
        } else if (type.equals("assign")) {
            kind = ElementKind.ASSIGNMENT;
            options.showUpdateLabels = b;
        } else if (type.equals("sync")) {
            kind = ElementKind.SYNC;
            options.showSyncLabels = b;
        } else if (type.equals("invariant")) {
            kind = ElementKind.INVARIANT;
            options.showInvariantLabels = b;
        } else if (type.equals("exponentialrate")) {
            kind = ElementKind.EXPONENTIALRATE;
            options.showExponentialRateLabels = b;
        } else if (type.equals("probability")) {
            kind = ElementKind.PROBABILITY;
            options.showProbabilityLabels = b;
        } else if (type.equals("comments")) {
            kind = ElementKind.COMMENTS;
            options.showCommentsLabels = b;
        } else {
            return;
        }

        // The kind's ordinal is passed as the type index to each panel's canvas.
        for (AbstractProcessPanel process : processPanels) {
            ((EditorCanvas) process.view).setTypeEnabled(kind.ordinal(), b);
        }

        mainArea.revalidate();
        repaint();
    }
}
