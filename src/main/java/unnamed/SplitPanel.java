/*
 * Holds exactly two children and lays them out according to their visibility. While both are
 * visible they sit side by side in a JSplitPane; when only one is visible it fills the whole
 * panel; when neither is visible the panel hides itself. add fills the two slots in order and
 * registers VisibilityListener on each child, and the listener's show and hide events call update,
 * which rebuilds the panel's contents from the slots.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class SplitPanel extends JPanel {

    private int orientation = JSplitPane.HORIZONTAL_SPLIT;
    /**
     * The two children in add order. They stay set while the split pane is replaced, so update can
     * always rebuild from them.
     */
    private final Component[] components = new Component[]{
        null,
        null
    };

    private final VisibilityListener listener = new VisibilityListener(this);

    public SplitPanel() {
        super();
        setLayout(new BorderLayout());
        JSplitPane splitPane = new JSplitPane(orientation);
        super.add(splitPane, BorderLayout.CENTER); 
        
        setBackground(Color.GREEN);
    }

    @Override
    public Component add(Component aComp){
        // Child 0 is the constructor's split pane until update first rebuilds the panel.
        JSplitPane splitPane = (JSplitPane)this.getComponent(0);

        if(components[0] == null){
            components[0] = aComp;
            splitPane.setLeftComponent(aComp);
        } else if(components[1] == null) {
            components[1] = aComp;
            splitPane.setRightComponent(aComp);
            // update runs only once both slots are filled, because it reads the visibility of both
            // children.
            update();
        } else {
            // A third add throws, so the panel never holds more than two children.
            throw new RuntimeException("This component only support two components");
        }

        //Listen to when a single component is shown or hidden.
        aComp.addComponentListener(listener);
        return aComp;
    }

    public void setOrientation(int aOrientation) {
        this.orientation = aOrientation;
        JSplitPane splitPane = getSplitPane();
        if (splitPane != null) {
            // With no split pane showing, only the stored orientation changes; showBoth applies it
            // the next time both children are visible.
            splitPane.setOrientation(aOrientation);
        }
    }

    private void splitAtHalf(){
        JSplitPane splitPane = getSplitPane();
        int orientation = splitPane.getOrientation();
        // E.g. a 600-pixel-wide panel with a horizontal split gets its divider at 300.
        int len = orientation == JSplitPane.VERTICAL_SPLIT ? getHeight() : getWidth();
        splitPane.setDividerLocation(len / 2);
    }

    /**
     * Returns null while a single child fills the panel; update uses this to detect a switch back
     * to the split view.
     */
    private JSplitPane getSplitPane(){
        Component comp = this.getComponent(0);

        if(comp instanceof JSplitPane)
            return (JSplitPane)comp;
        else
            return null;
    }

    private void showBoth(){
        setVisible(true);
        // removeAll also removes the old split pane, so a new one is built each time both children
        // are shown.
        removeAll();
        JSplitPane splitPane = new JSplitPane(orientation);
        super.add(splitPane, BorderLayout.CENTER);

        if(orientation == JSplitPane.HORIZONTAL_SPLIT){
            splitPane.setLeftComponent(components[0]);
            splitPane.setRightComponent(components[1]);
        } else {
            splitPane.setTopComponent(components[0]);
            splitPane.setBottomComponent(components[1]);
        }
    }

    private void showSingle(Component showWhich){
        setVisible(true);
        removeAll();
        super.add(showWhich, BorderLayout.CENTER);
        redraw();
    }

    private void redraw(){
        validate();
        // Paints the children right away with the current Graphics instead of waiting for a
        // repaint.
        paintComponents(getGraphics());
    }

    void update() {
        boolean c0Visible = components[0].isVisible();
        boolean c1Visible = components[1].isVisible();

        if(c0Visible && c1Visible){
            // Read before showBoth, which always installs a new split pane; the divider is centred
            // only when the panel was showing a single child.
            boolean isSplitPaneNull = getSplitPane() == null;
            showBoth();

            if(isSplitPaneNull){
                splitAtHalf();
                redraw();
            }
            
            return;
        }

        if(c0Visible){
            showSingle(components[0]);
            return;
        }

        if(c1Visible){
            showSingle(components[1]);
            return;
        }

        // With neither child visible, the whole panel is hidden; the next show event sets it
        // visible again through showBoth or showSingle.
        setVisible(false);
    }

}
