/*
 * A tree node for one query. It shows the query's formula and builds a ResultNode for each result
 * that has plots, with one PlotNode per plot. The node puts itself under the root only once a
 * result has plots, either at construction or later in resultsChanged. dispose detaches both
 * listeners, takes the node out of the tree and unplots the series of every result it has built.
 */
package unnamed;

import com.talvitec.model.core2.DataSet2D;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.core2.QueryResultListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

final class PropertyNode extends SettingsNode implements QueryResultListener  {
    final Query query;
    private QueryListModel queryListModel;
    /**
     * Every ResultNode created is kept here so that dispose can unplot them all.
     */
    private ArrayList<ResultNode> results = new ArrayList<ResultNode>();
    JTextField formulaField = new JTextField(15);
    private final PropertyListener listener;
    private PlotComposer editor;

    public PropertyNode(PlotComposer editor, Query query, QueryListModel model) {
    	super(editor);
    	this.editor = editor;
    	
        this.listener = new PropertyListener(this);
        this.query = query;
        this.queryListModel = model;
        this.query.addQueryResultListener(this);
        this.query.addListener(listener);
        addField("Property:", formulaField);
        formulaField.setText(query.getFormula());
        formulaField.getDocument().addDocumentListener(this);
        setUserObject(formulaField.getText());
        List<DataSet2D> plots = query.getResult().getPlots();
        // Here the result node is attached with a plain add, then this node is inserted through
        // the tree model, which announces the whole subtree at once.
        if (!plots.isEmpty()) {
        	ResultNode node = new ResultNode(editor, query.getResult().getTimestamp());
        	results.add(node);
            for (DataSet2D dataSet : plots) {
            	node.addPlot(dataSet);
            }
            if (node.getChildCount() > 0) add(node);
            editor.treeModel.insertNodeInto(this, editor.rootNode, editor.rootNode.getChildCount());
        }
        addFiller();
    }
    
    /**
     * Reads query.getResult() rather than the passed result. Each call that finds plots appends a
     * new ResultNode, so earlier results stay in the tree.
     */
    public final void resultsChanged(Query q, QueryResult last) {
        List<DataSet2D> plots = query.getResult().getPlots();
        if (!plots.isEmpty()) {
        	ResultNode node = new ResultNode(editor, query.getResult().getTimestamp());
        	results.add(node);
            for (DataSet2D dataSet : plots) {
            	node.addPlot(dataSet);
            }
            // The parent check keeps the node from being inserted under the root a second time.
            if (getParent() == null)
            	editor.treeModel.insertNodeInto(this, editor.rootNode, editor.rootNode.getChildCount());
            editor.treeModel.insertNodeInto(node, this, getChildCount());
            editor.treeModel.reload();
        }
    }
    
    /**
     * Listeners are removed first, so no later result can insert nodes while the node is being
     * torn down.
     */
    public final void dispose() {
        query.removeQueryResultListener(this);
        query.removeListener(listener);
        if (getParent()!= null)
        	editor.treeModel.removeNodeFromParent(this);
        
        for(ResultNode node : results) {
	        node.unplotAll();
	    }
    }

    @Override
    public final void onDocumentChange(DocumentEvent docEvent) {
        if (formulaField.getDocument().equals(docEvent.getDocument())) {
            setUserObject(formulaField.getText());
            editor.treeModel.nodeChanged(this);
        }
    }
}
