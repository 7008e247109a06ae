/*
 * Edits the composed plot's title and axis labels in the settings tree. Its constructor is where
 * editor.dataSet is created empty and editor.plotContainer is built for it, and series nodes read
 * both of those fields. Text typed in the fields and the setters, which DataSeriesNode calls when
 * the first series is added, both push the labels to the plot container. The title also updates
 * the tree label and the editor window title.
 */
package unnamed;

import com.talvitec.model.core2.DataSet2D;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;

final class PlotLabelsNode extends SettingsNode {
    private JTextField titleField = new JTextField(10);
    private JTextField xLabelField = new JTextField(10);
    private JTextField yLabelField = new JTextField(10);
    private PlotComposer editor;

    public PlotLabelsNode(PlotComposer editor, String title, String xLabel, String yLabel) {
    	super(editor);
    	this.editor = editor;
    	
    	// Each listener is attached after its setText, so the initial text does not reach
    	// onDocumentChange, which uses editor.plotContainer before it is created below.
    	titleField.setText(title);
    	titleField.getDocument().addDocumentListener(this);
    	
    	xLabelField.setText(xLabel);
    	xLabelField.getDocument().addDocumentListener(this);
    	
    	yLabelField.setText(yLabel);
    	yLabelField.getDocument().addDocumentListener(this);
    	
    	addField("Title:", titleField);
    	addField("X-axis label:", xLabelField);
    	addField("Y-axis label:", yLabelField);
    	setUserObject(titleField.getText());
    	editor.dataSet = new DataSet2D(title, xLabel, yLabel);
    	editor.plotContainer = PlotViewFactory.create(editor, editor.dataSet);
    	addFiller();
	}   
    
    /**
     * Keeps the field, the tree label, the plot title and the window title in step in a single
     * call.
     */
    public final void setTitle(String title) {
    	titleField.setText(title);    	
    	setUserObject(title);
    	editor.treeModel.nodeChanged(this);
     	editor.plotContainer.setTitle(title);    
        editor.setTitle(title);
        
    }
    
    public final void setXLabel(String label) {
    	xLabelField.setText(label);    	
     	editor.plotContainer.setXLabel(label);      
    }
    
    public final void setYLabel(String label) {
    	yLabelField.setText(label);    	    	
     	editor.plotContainer.setYLabel(label);      
    }

    @Override
    public final void onDocumentChange(DocumentEvent docEvent) {
        Document document = docEvent.getDocument();
        // Only the title changes the tree row label; the axis labels go to the plot container
        // alone.
        if (titleField.getDocument().equals(document)) {
            setUserObject(titleField.getText());
            editor.treeModel.nodeChanged(this);
         	editor.plotContainer.setTitle(titleField.getText());    
            editor.setTitle(titleField.getText());
        } else if (xLabelField.getDocument().equals(document)) {
         	editor.plotContainer.setXLabel(xLabelField.getText());          
        } else if (yLabelField.getDocument().equals(document)) {
         	editor.plotContainer.setYLabel(yLabelField.getText());          
        }
    }
}
