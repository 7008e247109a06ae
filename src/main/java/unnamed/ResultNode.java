/*
 * A tree node for one query result, labelled with the result's timestamp text and holding one
 * PlotNode per plot; unplotAll removes every series beneath it from the composed plot.
 */
package unnamed;

import com.talvitec.model.core2.DataSet2D;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

final class ResultNode extends SettingsNode {
    private JTextField titleField = new JTextField(15);
    private PlotComposer editor;
    
    public final void addPlot(DataSet2D system) {
        add(new PlotNode(editor, system));
    }

    public ResultNode(PlotComposer editor, String title) {
    	super(editor);
    	this.editor = editor;        
        addField("Experiment result:", titleField);
        titleField.setText(title);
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

	/**
	 * Casts each child to PlotNode and each grandchild to DataSeriesNode, as addPlot and PlotNode
	 * build them; unplot also runs for series that are not added.
	 */
	public final void unplotAll() {
		for (int i = 0; i < getChildCount(); i++) {
			PlotNode plot = (PlotNode) getChildAt(i);
			for (int j = 0; j < plot.getChildCount(); j++) {
				((DataSeriesNode)plot.getChildAt(j)).unplot();
			}
		}
	}   
}
