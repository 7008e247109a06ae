package unnamed;

import com.talvitec.model.core2.CommandManager;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Class handling zoom events for a component.
 */
public abstract class ZoomablePanel extends JPanel {
    /**
     * Both flags start false. Until a subclass overrides them, the zoom, undo, redo, selection and
     * open methods do nothing, and the getters return 0, null and false.
     */
    private boolean canZoom = false;
    private boolean canZoomToFit = false;

    /**
     * Generate title for panel
     *
     * @return String describing panel
     */
    public abstract String getTitle();

    /**
     * Generate tooltip for panel
     *
     * @return String describing panel
     */
    public abstract String getTooltip();

    /**
     * Get icon for panel
     *
     * @return Icon
     */
    public abstract Icon getIcon();

    /**
     * Get zoomlevel of panel
     *
     * @return current zoom level
     */
    public int getZoomLevel() {
        return 0;
    }

    /**
     * Get command manager2 of panel
     *
     * @return require CommandManager
     */
    public CommandManager getCommandManager2() {
        // Callers must allow for null, which this base returns when a subclass has no command
        // manager.
        return null;
    }

    /**
     * Set canZoom flag of panel
     *
     * @param canZoom require flag
     */
    public final void setCanZoom(boolean canZoom) {
        // Swing's firePropertyChange sends no event when old and new values are equal, so
        // listeners hear only real changes.
        boolean oldValue = this.canZoom;
        this.canZoom = canZoom;
        firePropertyChange("canZoom",
                oldValue,
                this.canZoom);
    }

    /**
     * Set canZoomToFit flag of panel
     *
     * @param canZoomToFit require flag
     */
    public final void setCanZoomToFit(boolean canZoomToFit) {
        // As with canZoom, no event is sent when the value stays the same.
        boolean oldValue = this.canZoomToFit;
        this.canZoomToFit = canZoomToFit;
        firePropertyChange("canZoomToFit",
                oldValue,
                this.canZoomToFit);
    }

    /**
     * Get canZoom flag of panel
     *
     * @return canZoom flag
     */
    public boolean isCanZoom() {
        return canZoom;
    }

    /**
     * Get canZoomToFit flag of panel
     *
     * @return canZoomToFit flag
     */
    public boolean isCanZoomToFit() {
        return canZoomToFit;
    }

    /**
     * Zoom level of enclosed component.
     *
     * @param zoomLevel zoom level
     */
    public void zoom(double zoomLevel) {
    }

    /**
     * Zoom in on enclosed component.
     */
    public void zoomIn() {
    }

    /**
     * Zoom out on enclosed component.
     */
    public void zoomOut() {
    }

    /**
     * Undo last operation on enclosed component.
     */
    public void undo() {
    }

    /**
     * Redo last operation on enclosed component.
     */
    public void redo() {
    }

    /**
     * Clear any selection in enclosed component.
     */
    public void clearSelection() {
    }

    /**
     * Open file in enclosed component.
     *
     * @param filename name of file to open
     * @param type     type of file if known
     */
    public void open(String filename, boolean type) {
    }

    /**
     * Is enclosed component modified?
     *
     * @return true if enclosed component has unsaved modifications.
     */
    public boolean isModified() {
        // Reports no unsaved changes unless a subclass overrides it.
        return false;
    }
}
