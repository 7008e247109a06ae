/*
 * Builds the Plot Composer window: a tree of settings nodes on the left, and on the right a split
 * showing the selected node's settings panel above the plot container. Each query in the query
 * list gets a PropertyNode, kept in queryPlots. A QueryChangeListener keeps that list in step as
 * queries are added or removed. When the document holder reports a replaced document, the handler
 * tears down every plot, resets labels and data set, and rebuilds everything from the new
 * document's query list. Two window listeners detach the query listener on closing and dispose the
 * plots once closed.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.DataSet2D;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryList;
import com.talvitec.plugin.Repository;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

public final class PlotComposer extends JFrame {
    /**
     * Shared by both constraint sets below so labels and fields have no outer margin.
     */
    private static Insets zeroInsets = new Insets(0, 0, 0, 0);
    /**
     * Label cell for SettingsNode.addField: relative position, second-to-last in its row
     * (gridwidth RELATIVE), no stretch, anchored EAST, fill NONE, 3 pixels of horizontal padding.
     */
    protected static final GridBagConstraints labelConstraints = new GridBagConstraints(-1, -1, -1, 1, 0.0D, 0.0D, 13, 0, zeroInsets, 3, 0);
    /**
     * Field cell: gridwidth REMAINDER ends the row, weightx 1 takes all spare width, anchored WEST
     * and filled HORIZONTAL, so each label/field pair forms one row.
     */
    protected static final GridBagConstraints fieldConstraints = new GridBagConstraints(-1, -1, 0, 1, 1.0D, 0.0D, 17, 2, zeroInsets, 3, 0);
    JTree tree;
    DefaultTreeModel treeModel;
    PlotContainer plotContainer;
    DataSet2D dataSet;
    PlotLabelsNode rootNode;
    JSplitPane detailSplit;
    /**
     * One PropertyNode per query; searched by query in the REPLACED handler and
     * QueryChangeListener, and disposed on close.
     */
    ArrayList<PropertyNode> queryPlots = new ArrayList<>();
    private final ObservableRepository<Document> documentHolder;
    final QueryChangeListener queryListListener;
    QueryListModel queryListModel;

    /**
     * Creates the plot node for a query, records it and expands the root row so the new child can
     * be seen.
     */
    final void addQueryPlot(Query query, QueryListModel model) {
        PropertyNode plot = new PropertyNode(this, query, model);
        this.queryPlots.add(plot);
        this.tree.expandRow(0);
    }

    public PlotComposer(QueryPanel queryPanel, QueryList queryList, ObservableRepository<Document> documentHolder) {
        super("Plot Composer");

        this.queryListModel = new QueryListModel(queryList);
        this.documentHolder = documentHolder;
        // Runs on document replacement; it reads queryListListener when the event fires, so it
        // sees the field assigned further down in the constructor.
        this.documentHolder.addListener(Repository.ChangeType.REPLACED, event -> {
            PlotComposer composer = this;
            // With no new document nothing is torn down, and the existing plots stay.
            if (this.documentHolder.get() != null) {
                System.out.println("Please flush");
                // First pass: for each query of the old model, the matching plot (by equals) is
                // disposed and dropped from queryPlots.
                for (Query query : (Iterable<Query>) (Iterable) composer.queryListModel.queries.getChildrenAs(Query.class)) {
                    PropertyNode queryPlot = null;
                    for (PropertyNode plot : composer.queryPlots) {
                        if (((Object) query).equals(plot.query)) {
                            queryPlot = plot;
                            break;
                        }
                    }

                    if (queryPlot != null) {
                        queryPlot.dispose();
                        composer.queryPlots.remove(queryPlot);
                    }
                }

                // Second pass disposes whatever plots are still listed.
                for (PropertyNode plot : composer.queryPlots) {
                    plot.dispose();
                }

                composer.rootNode.setTitle("Composite plot");
                composer.rootNode.setXLabel("x-axis");
                composer.rootNode.setYLabel("y-axis");

                // A fresh empty data set with the default labels replaces the old one in the plot
                // container.
                composer.dataSet = new DataSet2D("Composite plot", "x-axis", "y-axis");
                composer.plotContainer.setDataSet(composer.dataSet);
                composer.plotContainer.refresh();
                composer.plotContainer.repaint();
                // The listener moves from the old model to one built on the new document's query
                // list, so events from the old list stop reaching this window.
                composer.queryListModel.removeQueryListener(composer.queryListListener);
                composer.queryListModel.detachListener();
                composer.queryListModel = new QueryListModel(composer.documentHolder.get().getQueryList());
                composer.queryListModel.addQueryListener(composer.queryListListener);
                // Each query already in the new list gets its plot here; later additions arrive
                // through queryAdded.
                if (!composer.queryListModel.queries.isEmpty()) {
                    for (Query query : (Iterable<Query>) (Iterable) composer.queryListModel.queries.getChildrenAs(Query.class)) {
                        composer.addQueryPlot(query, composer.queryListModel);
                    }
                }
            }
        });
        this.rootNode = new PlotLabelsNode(this, "Composite plot", "x-axis", "y-axis");
        this.treeModel = new DefaultTreeModel(this.rootNode);
        this.tree = new JTree(this.treeModel);
        // Mode 1 is SINGLE_TREE_SELECTION, so SelectionHandler always shows exactly one settings
        // panel.
        this.tree.getSelectionModel().setSelectionMode(1);
        this.tree.addTreeSelectionListener(new SelectionHandler(this));
        this.tree.addMouseListener(new TreeClickHandler(this));
        CheckBoxTreeCellRenderer renderer = new CheckBoxTreeCellRenderer(this);
        this.tree.setCellRenderer(renderer);
        // Row height follows the check box renderer so its box fits each row.
        this.tree.setRowHeight(renderer.getHeight());
        int fontSize = this.tree.getFont().getSize();
        // Orientation 0 is VERTICAL_SPLIT: settings panel on top, plot below.
        this.detailSplit = new JSplitPane(0, this.rootNode.scrollPane, (JPanel) this.plotContainer);
        this.detailSplit.setOneTouchExpandable(true);
        this.detailSplit.setContinuousLayout(true);
        this.detailSplit.setResizeWeight(0.0D);
        // Top pane starts five font sizes tall, e.g. 60 pixels for a 12-point font.
        this.detailSplit.setDividerLocation(fontSize * 5);
        JSplitPane mainSplit;
        (mainSplit = new JSplitPane(1, new JScrollPane(this.tree), this.detailSplit)).setOneTouchExpandable(true);
        this.add(mainSplit);
        this.pack();
        // Extra width is split 20% to the tree and 80% to the detail side.
        mainSplit.setResizeWeight(0.2D);
        // Scaled by the application's font scale, e.g. 190 * 1.5 = 285 pixels.
        mainSplit.setDividerLocation(Math.round(190.0F * Main.mainOptions.fontScale));
        // Value 2 is DISPOSE_ON_CLOSE, which lets WindowCloseHandler's windowClosed fire.
        this.setDefaultCloseOperation(2);
        this.addWindowListener(new WindowCloseHandler(this));
        // Initial plots are made before the listener is registered at the end, so no query is
        // added twice.
        for (Query query : (Iterable<Query>) (Iterable) this.queryListModel.queries.getChildrenAs(Query.class)) {
            this.addQueryPlot(query, this.queryListModel);
        }

        this.queryListListener = new QueryChangeListener(this);
        this.queryListModel.addQueryListener(this.queryListListener);
        this.addWindowListener(new WindowClosingHandler(this));
        // Icons and placement come from the frame that holds the query panel.
        Frame parentFrame = JOptionPane.getFrameForComponent(queryPanel);
        this.setIconImages(parentFrame.getIconImages());
        this.setLocationRelativeTo(parentFrame);
    }
}
