package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 * A JPanel with a border layout holding a left and a right component
 * in a one-touch-expandable split pane. The panel of the left component
 * has a grip painted on its top border.
 * By dragging the grip, the left component is detached into its own frame
 * (undecorated and semi transparent while dragging, if supported), and the
 * right component fills this panel. Closing that frame puts both components
 * back into the split pane.
 * See also DragHandler and FrameCloseListener supporting classes.
 */
public class DetachableSplitPanel extends JPanel {
    /**
     * leftComponent and rightComponent are the caller's components; leftPanel and rightPanel are
     * the containers that hold them inside the split pane.
     */
    Component leftComponent;
    Component rightComponent;
    final JPanel leftPanel;
    final JPanel rightPanel;
    JFrame detachedFrame;
    String caption;
    /**
     * Built once, on the first construction, from the look and feel active then; every later panel
     * shares it.
     */
    private static Border sharedBorder;

    /*
     * Is true, if translucent windows are supported
     * by the local graphics environment default device
     */
    public final static boolean translucentWindowsSupported = GraphicsEnvironment
            .getLocalGraphicsEnvironment().getDefaultScreenDevice()
            .isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT);

    private final DragHandler dragHandler;
    final JSplitPane splitPane;

    public DetachableSplitPanel() {
        super(new BorderLayout());
        dragHandler = new DragHandler(this);
        leftPanel = new JPanel(new BorderLayout());
        JPanel dragPanel = leftPanel;
        // Each top border is an empty gap, a matte strip tiled with the grip icon, then the same
        // gap again: Windows 3+4+3 = 10 pixels, GTK 3+6+3 = 12, others 2+8+2 = 12.
        if (sharedBorder == null) {
            String lookAndFeel = UIManager.getLookAndFeel().getID();
            MatteBorder shape;
            Border border;
            if ("Windows".equals(lookAndFeel)) {
                shape = BorderFactory.createMatteBorder(4, 0, 0, 0,
                        new WindowsGripIcon());
                sharedBorder = BorderFactory.createCompoundBorder(
                        border = BorderFactory.createEmptyBorder(3, 0, 0, 0),
                        BorderFactory.createCompoundBorder(shape, border));
            } else if ("GTK".equals(lookAndFeel)) {
                shape = BorderFactory.createMatteBorder(6, 0, 0, 0,
                        new GtkGripIcon());
                sharedBorder = BorderFactory.createCompoundBorder(
                        border = BorderFactory.createEmptyBorder(3, 0, 0, 0),
                        BorderFactory.createCompoundBorder(shape, border));
            } else {
                shape = BorderFactory.createMatteBorder(8, 0, 0, 0,
                        new DefaultGripIcon());
                sharedBorder = BorderFactory.createCompoundBorder(
                        border = BorderFactory.createEmptyBorder(2, 0, 0, 0),
                        BorderFactory.createCompoundBorder(shape, border));
            }
        }
        dragPanel.setBorder(sharedBorder);
        // The grip border is the part of leftPanel not covered by the left component, so drags
        // start from there.
        leftPanel.addMouseListener(dragHandler);
        leftPanel.addMouseMotionListener(dragHandler);
        rightPanel = new JPanel(new BorderLayout());
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setOneTouchExpandable(true);
        splitPane.setLeftComponent(leftPanel);
        splitPane.setRightComponent(rightPanel);
        splitPane.setBorder(null);
        // Goes through addImpl with "MAIN", which puts the split pane in the BorderLayout center.
        super.add(splitPane, "MAIN");
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * A constraint must be null or a String. Null fills "LEFT" first, then "RIGHT"; once both are
     * set, further null adds are ignored. "LEFT" and "RIGHT" replace the previous component.
     * Unknown strings are ignored.
     */
    @Override
    protected void addImpl(Component component, Object constraint, int index) {
        if (constraint != null && !(constraint instanceof String)) {
            throw new IllegalArgumentException(
                    "cannot add to layout: constraint must be a string (or null)");
        }
        if (constraint == null) {
            if (leftComponent == null) {
                constraint = "LEFT";
            } else if (rightComponent == null) {
                constraint = "RIGHT";
            }
        }
        if (constraint != null && constraint.equals("LEFT")) {
            if (leftComponent != null)
                leftPanel.remove(leftComponent);
            leftComponent = component;
            leftPanel.add(leftComponent);
        } else if (constraint != null && constraint.equals("RIGHT")) {
            if (rightComponent != null)
                rightPanel.remove(rightComponent);
            rightComponent = component;
            rightPanel.add(rightComponent);
        } else if (constraint != null && constraint.equals("MAIN"))
            super.addImpl(component, BorderLayout.CENTER, index);
        // Runs for every call, including ignored ones.
        revalidate();
        repaint();
    }
}
