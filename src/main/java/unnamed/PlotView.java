package unnamed;

import com.talvitec.model.core2.DataSet2D;

/** A plot component of the plot tabs, found again by the key of the plot it shows. */
public interface PlotView {
	String getKey();

	void setKey(String key);

	/** Readies the view for a tab, whose header shows the title. */
	void prepare();

	void setDataSet(DataSet2D dataSet);

	/** Shows the current data set again. */
	void refresh();
}
