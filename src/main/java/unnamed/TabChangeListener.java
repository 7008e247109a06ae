/*
 * Reacts to tab switches in the main window. It moves the zoom listener from the old tab to the
 * new one and applies editor or display options to match the tab. On the editor tab, it copies
 * verification errors that carry a non-blank error path into the problems holder as ERROR
 * problems. It then refreshes zoom actions, the command manager and template actions for the new
 * tab.
 */
package unnamed;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.gui.Main;
import com.talvitec.model.io2.Problem;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabChangeListener implements ChangeListener
{
    TabChangeListener(MainWindow window) {
        this.window = window;
    }

    /** Updates menu items when the selected tab in the main window is changed.
     * @param event the change event (ignored) */
    @Override
    public final void stateChanged(ChangeEvent event) {
        // The listener is removed before currentTab is replaced, so the old tab stops updating the
        // zoom controls.
        window.currentTab.removePropertyChangeListener(window.zoomPropertyListener);
        window.currentTab.clearSelection();
        window.currentTab = (ZoomablePanel) window.tabs.getSelectedComponent();
        assert window.currentTab != null;
        if (window.currentTab == window.editorTab) {
            window.applyViewOptions(Main.editorOptions);
            // Without a verification dialog or with an empty error list, the problems holder is
            // left unchanged.
            ArrayList<CannotEvaluateException> errors = window.queriesTab.verificationDialog == null ? null : window.queriesTab.verificationDialog.errors;
            if (errors != null && !errors.isEmpty()) {
                ArrayList<Problem> problems = new ArrayList<Problem>();
                for (CannotEvaluateException error : errors) {
                    // Errors that are null or have a blank path are skipped, since they cannot be
                    // located in the editor.
                    if (error != null && !error.errorPath.isBlank()) {
                        problems.add(new Problem("ERROR", error.errorPath, error.startLine, error.startColumn, error.endLine, error.endColumn, error.getMessage()));
                    }
                }
                window.problemsHolder.put(problems);
            }
        } else if (window.currentTab == window.verificationTab || window.currentTab == window.simulatorTab || window.currentTab == window.ganttTab || window.currentTab == window.queriesTab) {
            window.applyViewOptions(Main.displayOptions);
            window.setToolsEnabled(false);
        }
        // Re-attached to the new tab. Together with the removal above, this leaves one
        // registration per switch.
        window.currentTab.addPropertyChangeListener(window.zoomPropertyListener);
        window.currentTab.redo();
        window.setZoomEnabled(window.currentTab.isCanZoom());
        window.setZoomToFitEnabled(window.currentTab.isCanZoomToFit());
        window.switchCommandManager();
        window.updateTemplateActions();
    }

    private MainWindow window;
}
