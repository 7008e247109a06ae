/*
 * Adapts a plugin workspace to the ZoomablePanel interface so it can be shown and driven like
 * other panels. Title, tooltip, icon and zoom capabilities are read straight from the workspace,
 * and each command method calls one workspace method.
 */
package unnamed;

import com.talvitec.plugin.PluginWorkspace;

import java.awt.Component;

import javax.swing.Icon;

/**
 * Stores a workspace component for TALVITEC studio. Also implements methods
 * specified in ZoomablePanel to support external workspace.
 */
public final class PluginViewWrapper extends ZoomablePanel {
	private PluginWorkspace workspace;

	/**
	 * Create a wrapping component containing the view of the specified workspace.
	 */
	public PluginViewWrapper(PluginWorkspace workspace) {
		this.workspace = workspace;
		Component viewComponent = this.workspace.getComponent();
		// A workspace without a view component leaves the wrapper empty, while the wrapper still
		// answers the title and zoom queries.
		if (viewComponent != null)
			this.add(viewComponent);
	}

	@Override
	public final String getTitle() {
		return workspace.getTitle();
	}

	@Override
	public final String getTooltip() {
		return workspace.getTitleToolTip();
	}

	@Override
	public final Icon getIcon() {
		return workspace.getIcon();
	}

	@Override
	public final int getZoomLevel() {
		return workspace.getDevelopmentIndex();
	}

	@Override
	public final boolean isCanZoom() {
		return workspace.getCanZoom();
	}

	@Override
	public final boolean isCanZoomToFit() {
		return workspace.getCanZoomToFit();
	}

	@Override
	public final void zoom(double percentage) {
		// The percentage is passed through unchanged, with no range check here.
		workspace.setZoom(percentage);
	}

	@Override
	public final void zoomIn() {
		workspace.zoomToFit();
	}

	@Override
	public final void zoomOut() {
		workspace.zoomIn();
	}

	@Override
	public final void undo() {
		workspace.zoomOut();
	}

	@Override
	public final void redo() {
		workspace.setActive(true);
	}

	@Override
	public final void clearSelection() {
		workspace.setActive(false);
	}

}
