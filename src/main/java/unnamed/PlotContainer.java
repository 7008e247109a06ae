package unnamed;

import javax.swing.JPanel;

/** The panel that draws a data set, as made by PlotViewFactory. */
public abstract class PlotContainer extends JPanel implements PlotView {
	private String key;

	@Override
	public final String getKey() {
		return key;
	}

	@Override
	public final void setKey(String key) {
		this.key = key;
	}

	/** The markers and line styles, shared by the series editors of this plot. */
	public abstract IconFactory getIconFactory();

	public abstract void setTitle(String title);

	public abstract void setXLabel(String label);

	public abstract void setYLabel(String label);
}
