/*
 * Stands for one plotted series in the settings tree. It edits the name, colour, marker shape,
 * line stroke and area fill of a Data2D and of any merged Data2D, and adds or removes all of them
 * from the editor's shared data set. The combos rewrite code characters in the series' type
 * string. The plot is refreshed only while the series is added. The constructor builds the shape
 * and stroke combo renderers once and caches them on the plot container's icon factory, so later
 * nodes reuse them. The tree's check box renderer reads isAdded.
 */
package unnamed;

import com.talvitec.model.core2.Data2D;
import com.talvitec.model.core2.DataSet2D;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;

final class DataSeriesNode extends SettingsNode implements ActionListener, MouseListener {
    private Data2D data;
    /**
     * Untitled series that followed this one in its plot, filled in by PlotNode; every edit and
     * every add or remove is applied to them as well. It is null when there are none.
     */
    ArrayList<Data2D> mergedData = null;
    private JTextField nameField = new JTextField(15);
    private JLabel colorLabel = new JLabel("Color:");
    private JComboBox<Integer> shapeCombo;
    private JComboBox<Integer> strokeCombo;
    private JComboBox<String> areaCombo;
	/**
	 * The array index matches the area combo: 1 writes 'b' and 2 writes 'a' into the type string,
	 * while 0 writes neither.
	 */
	private String[] areaOptions = {"", "Bars", "Polygon"};
    /**
     * Whether this series and its merged series are currently in editor.dataSet.
     */
    protected boolean added = false;
    private PlotComposer editor;
    
    /**
     * When the editor's data set is empty, adding first copies the parent plot's title and axis
     * labels onto the root labels node, so the first series chosen labels the composed plot. The
     * parent must then be a PlotNode. Removing does not clear those labels. Either way the
     * container is handed the data set again and is refreshed and repainted.
     */
    public final void setAdded(boolean add) {
    	added = add;    	
    	if (added) {
    		if (editor.dataSet.isEmpty()) {
    			DataSet2D parentData = ((PlotNode)getParent()).dataSet;
    			editor.rootNode.setTitle(parentData.getTitle());
    			editor.rootNode.setXLabel(parentData.getXLabel());
    			editor.rootNode.setYLabel(parentData.getYLabel());
    		}
    		
    		editor.dataSet.addData2D(data);
    		if (mergedData != null) {
    			for (Data2D merge : mergedData) {    			
    				editor.dataSet.addData2D(merge);
    			}
    		}            		
    	} else {
    		editor.dataSet.removeData2D(data);
    		if (mergedData != null) {
    			for (Data2D merge : mergedData) {    			
    				editor.dataSet.removeData2D(merge);
    			}
    		}    		
    	} 
    	editor.plotContainer.setDataSet(editor.dataSet);
    	editor.plotContainer.refresh();
    	editor.plotContainer.repaint();
    }
    
    public final boolean isAdded() {
    	return added;
    }
        
    public DataSeriesNode(PlotComposer editor, Data2D data) {
    	super(editor);
    	this.editor = editor;
        this.data = data;
        
        this.shapeCombo = new JComboBox<Integer>(IconFactory.shapeItems);        
        JComboBox c = this.shapeCombo;
        IconFactory factory = editor.plotContainer.getIconFactory();
        
        ListCellRenderer r = null;
        {
        	// The renderer is built only once per icon factory and cached on it, so every node
        	// sharing that factory reuses it.
        	if ( factory.shapeRenderer ==null ){
        		// Slot 0 holds a blank icon for the "none" entry, and slot i holds
        		// shapeCodes[i-1], so combo index i maps to code i-1.
        		Icon icons[] = new Icon [IconFactory.shapeCodes.length + 1];
        		icons[0] =factory.createIcon(null,(char)0,(char)0,
        			Math.round( 12f*IconFactory.scale ),
        			Math.round( 11f*IconFactory.scale ), false );
        		for ( int i=1; i<icons.length; ++i )
        			icons[i] = factory.createIcon(
        				EditorColors.getInstance().foreground,
        				IconFactory.shapeCodes[i-1],(char)0,
        				Math.round( 12f*IconFactory.scale ),
        				Math.round( 11f*IconFactory.scale ), false );
        		factory.shapeRenderer = new IconComboRenderer(factory, icons);
        		factory.shapeRenderer.setPreferredSize(new Dimension (
        			Math.round( 16f*IconFactory.scale ),
        			Math.round( 17f*IconFactory.scale ) ));
        	}
        	r = factory.shapeRenderer;
        }
        
        c.setRenderer( r );
        
        this.shapeCombo.setMaximumRowCount( 10 );
        this.strokeCombo = new JComboBox<Integer>(IconFactory.strokeItems);
        
        c = this.strokeCombo;
        factory = editor.plotContainer.getIconFactory();
        
        r = null;
        {
        	if ( factory.strokeRenderer ==null ){
        		// The slots are laid out the same way as the shape icons, but the icons are wider
        		// (24 by 11 before scaling) to show a stroke sample.
        		Icon icons[] = new Icon [IconFactory.strokeCodes.length + 1];
        		icons[0] =factory.createIcon(null,(char)0,(char)0,
        			Math.round( 24f*IconFactory.scale ),
        			Math.round( 11f*IconFactory.scale ), false );
        		for ( int i=1; i<icons.length; ++i )
        			icons[i] = factory.createIcon(
        				EditorColors.getInstance().foreground,
        				(char)0, IconFactory.strokeCodes[i-1],
        				Math.round( 24f*IconFactory.scale ),
        				Math.round( 11f*IconFactory.scale ), false );
        		factory.strokeRenderer = new IconComboRenderer(factory, icons);
        		factory.strokeRenderer.setPreferredSize(new Dimension (
        			Math.round( 24f*IconFactory.scale ),
        			Math.round( 17f*IconFactory.scale ) ));
        	}
        	r = factory.strokeRenderer;
        }
        
        c.setRenderer( r );
                
        areaCombo = new JComboBox<String>(areaOptions);        
        addField("Dataset:", nameField);
        nameField.setText(data.getTitle());
        // The colour swatch is a square whose side is the name field's font size.
        int fontHeight = nameField.getFont().getSize();
        colorLabel.setIcon(editor.plotContainer.getIconFactory().createIcon(data.getColor(), (char) 0, (char) 0, fontHeight, fontHeight, true));
        colorLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        
        JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(panel2, PlotComposer.fieldConstraints);
        
        // The selection is derived from the type string: the first shape code found selects index
        // i+1, and finding none leaves index 0. For example, if shapeCodes[2] occurs in the type,
        // index 3 is selected.
        String format = data.getType();        
        shapeCombo.setSelectedIndex(0);
        for (int i = 0; i < IconFactory.shapeCodes.length; i++) {
        	if (format.indexOf(IconFactory.shapeCodes[i]) >= 0) {
        		shapeCombo.setSelectedIndex(i+1);
        		break;
        	}
        }       
        strokeCombo.setSelectedIndex(0);        
        for (int i = 0; i < IconFactory.strokeCodes.length; i++) {
        	if (format.indexOf(IconFactory.strokeCodes[i]) >= 0) {
        		strokeCombo.setSelectedIndex(i+1);
        		break;
        	}
        }
        // 'b' is tested before 'a', so a type string containing both shows Bars.
        if (format.indexOf('b') >= 0) {
        	areaCombo.setSelectedIndex(1);
        } else if (format.indexOf('a') >= 0) {
        	areaCombo.setSelectedIndex(2);
        } else {
        	areaCombo.setSelectedIndex(0);
        }
        
     
        panel2.add(colorLabel);
        panel2.add(new JLabel("Shape:"));
        panel2.add(shapeCombo);
        panel2.add(new JLabel("Stroke:"));
        panel2.add(strokeCombo);
        panel2.add(new JLabel("Area:"));
        panel2.add(areaCombo);
        
        addField("Draw:", panel2);
        // The node is its own user object, so the tree shows toString, which is the live name
        // text.
        setUserObject(this);
        // Listeners are attached only after the initial selections above, so setting up the combos
        // does not fire actionPerformed and rewrite the type string.
        nameField.getDocument().addDocumentListener(this);
        colorLabel.addMouseListener(this);
        shapeCombo.addActionListener(this);
        strokeCombo.addActionListener(this);
        areaCombo.addActionListener(this);
        addFiller();
    }

    public final void actionPerformed(ActionEvent action) {
    	Object sender = action.getSource();
    	String format;
		// Each branch strips every code of its own category from the type string and appends the
		// selected one, so at most one code per category remains and index 0 leaves none. Merged
		// series receive the whole resulting string, so they also take this series' other codes.
		if (shapeCombo.equals(sender)) {
			format = data.getType();
			for (char shape : IconFactory.shapeCodes) {
				format = format.replaceAll(""+shape, "");
			}
			if (shapeCombo.getSelectedIndex() > 0) {
				format += IconFactory.shapeCodes[shapeCombo.getSelectedIndex() - 1];
			}
			data.setType(format);
			if (mergedData != null) {
				for (Data2D temp : mergedData) {    			
					temp.setType(format);
				}
			}            		
			if (added) editor.plotContainer.refresh();
    		
    	} else if (strokeCombo.equals(sender)) {
    		format = data.getType();
    		for (char stroke : IconFactory.strokeCodes) {
				format = format.replaceAll(""+stroke, "");
			}
			if (strokeCombo.getSelectedIndex() > 0) {
				format += IconFactory.strokeCodes[strokeCombo.getSelectedIndex() - 1];
			}
			data.setType(format);
			if (mergedData != null) {
				for (Data2D temp : mergedData) {    			
					temp.setType(format);
				}
			}            		
			if (added) editor.plotContainer.refresh();
    		
    	} else if (areaCombo.equals(sender)) {
    		// The area codes are the literal 'b' and 'a'; index 0 matches no case, so nothing is
    		// appended.
    		format = data.getType().replaceAll("b", "").replaceAll("a", "");
			switch (areaCombo.getSelectedIndex()) {
			case 1:				
				format += "b";
				break;
			case 2: 
				format += "a"; 
				break;
			}
			data.setType(format);
			if (mergedData != null) {
				for (Data2D temp : mergedData) {    			
					temp.setType(format);
				}
			}            		
			if (added) editor.plotContainer.refresh();
    	}
    }

    public final void mouseClicked(MouseEvent mouse) {
    	Object sender = mouse.getSource();
    	if (colorLabel.equals(sender)) {
        	// A null colour means the chooser was cancelled, and then nothing changes.
        	Color color = JColorChooser.showDialog(editor, "Choose Data Color", data.getColor());
        	if (color != null) {
        		int fontHeight = nameField.getFont().getSize();
        		colorLabel.setIcon(editor.plotContainer.getIconFactory().createIcon(color, (char) 0, (char) 0, fontHeight, fontHeight, true));
        		data.setColor(color);
        		if (mergedData != null) {
    				for (Data2D temp : mergedData) {    			
    					temp.setColor(color);
    				}
    			}
        		if (added) editor.plotContainer.refresh();
        	}
    	}    	
    }

    public final void mouseEntered(MouseEvent mouse) {
    }

    public final void mouseExited(MouseEvent mouse) {
    }

    public final void mousePressed(MouseEvent mouse) {
    }

    public final void mouseReleased(MouseEvent mouse) {
    }

    public final String toString() {
    	return nameField.getText();
    }

    @Override
    public final void onDocumentChange(DocumentEvent docEvent) {
        Document document = docEvent.getDocument();
        // Renaming updates the data title and tells the tree model that this row's label changed.
        if (nameField.getDocument().equals(document)) {
            data.setTitle(nameField.getText());
            editor.treeModel.nodeChanged(this);     
            
            if (added) editor.plotContainer.refresh();
        }
    }
          
	/**
	 * Removes this series and its merged series from the composed plot; ResultNode.unplotAll calls
	 * this for each series.
	 */
	public final void unplot () {
		this.setAdded(false);
       
    }
}
