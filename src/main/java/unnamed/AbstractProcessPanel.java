/*
 * Base panel that shows a template view under a bold title label, with zoom, hide and export
 * actions and a right-click popup menu. A subclass must assign view, which is cast to EditorCanvas
 * throughout, and then call init to wire the mouse listeners, tooltips and layout. zoomIn, zoomOut
 * and Ctrl+wheel all go through setZoom, which scales the title font and the canvas together.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.ViewOptions;
import com.talvitec.model.Translator;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.DocumentPrototype;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public abstract class AbstractProcessPanel extends JPanel implements MouseListener {

    ViewOptions viewOptions = Main.displayOptions;
    String title;
    private JLabel titleLabel;
    public TemplateTooltipPane view;
    AbstractTemplate template;
    Translator translator;
    SimulatorBase owner;

    /**
     * Each action is given this panel, and all are built during field initialisation, before the
     * constructor body sets owner, title and translator.
     */
    public AbstractAction increaseZoomAction = new ProcessZoomInAction(this);
    public AbstractAction decreaseZoomAction = new ProcessZoomOutAction(this);
    public AbstractAction resetZoomAction = new ResetZoomAction(this);
    public AbstractAction hideAction = new HideAction(this);
    public AbstractAction exportAction = new ExportProcessAction(this);

    protected TooltipFactory state = new TooltipFactory();

    public AbstractProcessPanel(SimulatorBase owner, String title, Translator translator) {
        super(new BorderLayout());
        this.setBorder(UIManager.getBorder("TitledBorder.border"));
        this.owner = owner;
        this.title = title;
        this.translator = translator;
    }

    /**
     * The constructor never calls this, so a subclass must call it after setting view; every step
     * here uses view, and an unset view fails on the first cast.
     */
    protected final void init() {
        final ColorScheme cs = ColorScheme.getInstance();
        ((EditorCanvas) view).addMouseListener(this);
        ((EditorCanvas) view).setShowGrid(viewOptions.showGrid);
        ToolTipManager.sharedInstance().registerComponent(view);
        JPanel vp = new JPanel();
        vp.add(view);
        vp.setBorder(new EmptyBorder(4, 4, 4, 4));
        vp.setBackground(cs.gridColor);
        titleLabel = new JLabel(title);
        titleLabel.setBorder(new EmptyBorder(1, 6, 1, 6));
        titleLabel.setOpaque(true);
        titleLabel.setBackground(cs.panelBackground);
        titleLabel.setForeground(cs.selectionColor);
        // The title keeps the label's default size but uses the scaled code font in bold; setZoom
        // later replaces that size.
        titleLabel.setFont(DocumentPrototype.codeFontScaled.deriveFont(Font.BOLD, (int) titleLabel.getFont().getSize()));
        add(titleLabel, BorderLayout.NORTH);
        this.add(vp, BorderLayout.CENTER);
        this.addMouseListener(this);
        // Ctrl + wheel zooms, otherwise the event goes on to the parent
        this.addMouseWheelListener(e -> {
            if (e.isControlDown()) {
                // A rotation of zero leaves the zoom unchanged.
                if (e.getWheelRotation() < 0) {
                    zoomIn();
                } else if (e.getWheelRotation() > 0) {
                    zoomOut();
                }
            } else if (getParent() != null) {
                // A component with a wheel listener no longer passes wheel events up, so plain
                // wheel events are handed on here by hand.
                getParent().dispatchEvent(e);
            }
        });
    }

    public final void zoomIn() {
        // Each step multiplies by 1.2 and caps at 1000, so 1.0 becomes 1.2 and then 1.44.
        setZoom(Math.min(((EditorCanvas) view).zoom * 1.2, 1000));
    }

    public final void zoomOut() {
        // Each step divides by 1.2 with a floor of 0.25, so 0.28 gives 0.25 rather than about
        // 0.233.
        setZoom(Math.max(((EditorCanvas) view).zoom / 1.2, 0.25));
    }

    /**
     * There is no clamping here, only in zoomIn and zoomOut; the title size is the unscaled code
     * font size times zoom, so a 12-point font at 1.5 gives 18.
     */
    public final void setZoom(double zoom) {
        Font font = titleLabel.getFont();
        titleLabel.setFont((font.deriveFont(Font.BOLD, (float) (DocumentPrototype.codeFont.getSize() * zoom))));
        ((EditorCanvas) view).setZoom(zoom);
        revalidate();
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(160, 120);
    }

    // <editor-fold defaultstate="collapsed" desc="MouseListener">
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    /**
     * Both press and release call this because the popup trigger arrives on press on some
     * platforms and on release on others; the menu is rebuilt from XML on each trigger.
     */
    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            final SwixmlEngine swix = new SwixmlEngine(this);
            final JPopupMenu menu = (JPopupMenu) swix.create("xml/PTDisplayPanelPopupMenu.xml");
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
        ((EditorCanvas) view).setHighlighted(-1);
    }
// </editor-fold>


}
