/*
 * Groups one result plot's series under a tree node. The constructor walks the DataSet2D in order.
 * Each titled Data2D, and the first one whatever its title, becomes a new DataSeriesNode child.
 * Each untitled Data2D after it joins the previous node's mergedData, so the two show and plot as
 * one entry. For example, titles "A", "", "B" give two children, with the second Data2D merged
 * into A.
 */
package unnamed;

import com.talvitec.model.core2.Data2D;
import com.talvitec.model.core2.DataSet2D;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

final class PlotNode extends SettingsNode {
    /**
     * DataSeriesNode.setAdded reads this to copy the plot's title and axis labels.
     */
    DataSet2D dataSet;
    private JTextField titleField = new JTextField(15);
    private PlotComposer editor;
    
    public PlotNode(PlotComposer editor, DataSet2D dataSet) {
    	super(editor);
    	this.editor = editor;
    	this.dataSet = dataSet;        
    	DataSeriesNode lastSeries = null;
         
        for(Iterator i = dataSet.iterator(); i.hasNext();) {
        	Data2D data =(Data2D) i.next();
        	if ((data.getTitle()!= null && data.getTitle().length() > 0) || lastSeries == null) {
        		lastSeries = new DataSeriesNode(editor, data);
        		add(lastSeries);
        	} else {
        		if (lastSeries.mergedData == null) {
        			lastSeries.mergedData = new ArrayList<Data2D>(); 
        		}
        		lastSeries.mergedData.add(data);
        	}        	
        }
        addField("Plot:", titleField);
        panel.add(PlotState.createCommentPanel(dataSet.getComments()), PlotComposer.fieldConstraints);
        titleField.setText(dataSet.getTitle());
        titleField.getDocument().addDocumentListener(this);
        setUserObject(titleField.getText());
        addFiller();
    }

    @Override
    public final void onDocumentChange(DocumentEvent docEvent) {
        if (titleField.getDocument().equals(docEvent.getDocument())) {
            setUserObject(titleField.getText());
            editor.treeModel.nodeChanged(this);
        }
    }
}
