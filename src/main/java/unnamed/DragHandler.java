/*
 * Mouse listener on the split panel's left side that tears its content off into a separate frame.
 * A button-1 press stores where in the panel the pointer was. The first drag with button 1 held
 * shows a frame the size of the panel at the pointer, and later drags move it. The release either
 * cancels, or moves the left content into that frame and the right content into the panel. A
 * non-null savedCursor marks a drag in progress.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

final class DragHandler extends MouseAdapter {
    private Cursor savedCursor;
    /**
     * Press offset inside the left panel, subtracted from screen positions so the frame keeps that
     * point under the pointer: a press at (10,5) with the pointer at (300,200) places the frame at
     * (290,195).
     */
    private int pressX;
    private int pressY;

    final DetachableSplitPanel panel;

    DragHandler(DetachableSplitPanel detachableSplitPan) {
        super();
        savedCursor = null;
        this.panel = detachableSplitPan;
    }

    @Override
	public final void mousePressed(MouseEvent mouseevent) {
        if (savedCursor != null)
            return;
        if (mouseevent.getButton() != MouseEvent.BUTTON1)
            return;
        pressX = mouseevent.getX();
        pressY = mouseevent.getY();
    }

    @Override
	public final void mouseReleased(MouseEvent event) {
        if (savedCursor == null)
            return;
        // Releasing any other button cancels: the frame is hidden and disposed, and no component
        // is moved.
        if (event.getButton() != MouseEvent.BUTTON1) {
            panel.leftPanel.setCursor(savedCursor);
            panel.detachedFrame.setCursor(savedCursor);
            panel.detachedFrame.setVisible(false);
            panel.detachedFrame.dispose();
            savedCursor = null;
            return;
        }
        panel.leftPanel.setCursor(savedCursor);
        panel.detachedFrame.setCursor(savedCursor);
        panel.detachedFrame.setLocation(event.getXOnScreen() - pressX,
                event.getYOnScreen() - pressY);
        if (DetachableSplitPanel.translucentWindowsSupported) {
            panel.detachedFrame.setVisible(false);
            panel.detachedFrame.setOpacity(1.0f);
            // Disposing makes the frame non-displayable, which setUndecorated requires; the frame
            // is then shown again decorated and opaque.
            panel.detachedFrame.dispose();
            panel.detachedFrame.setUndecorated(false);
            panel.detachedFrame.setVisible(true);
        }
        panel.leftPanel.remove(panel.leftComponent);
        panel.rightPanel.remove(panel.rightComponent);
        panel.remove(panel.splitPane);
        // The "MAIN" constraint makes the panel place the right component in its center.
        panel.add(panel.rightComponent, "MAIN");
        panel.detachedFrame.getContentPane().add(panel.leftComponent,
                BorderLayout.CENTER);
        panel.detachedFrame.pack();
        savedCursor = null;
    }

    @Override
	public final void mouseDragged(MouseEvent event) {
        if (savedCursor == null && (event.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) > 0) {
            savedCursor = panel.leftPanel.getCursor();
            Cursor moveCursor = new Cursor(Cursor.MOVE_CURSOR);
            panel.leftPanel.setCursor(moveCursor);
            if (panel.detachedFrame == null) {
                panel.detachedFrame = new JFrame(panel.caption);
                // Closing is left to FrameCloseListener, which puts the components back; the frame
                // is created once and reused by later drags.
                panel.detachedFrame
                        .setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                panel.detachedFrame
                        .addWindowListener(new FrameCloseListener(this));
                panel.detachedFrame.setIconImages(JOptionPane
                        .getFrameForComponent(panel).getIconImages());
                panel.detachedFrame.getContentPane().setLayout(new BorderLayout());
            }
            if (DetachableSplitPanel.translucentWindowsSupported) {
                // Where translucency is supported, the frame stays undecorated at 80% opacity only
                // while the drag lasts.
                panel.detachedFrame.setUndecorated(true);
                panel.detachedFrame.setOpacity(0.8f);
            }
            panel.detachedFrame.setSize(panel.leftPanel.getSize());
            panel.detachedFrame.setLocation(event.getXOnScreen() - pressX,
                    event.getYOnScreen() - pressY);
            panel.detachedFrame.setCursor(moveCursor);
            panel.detachedFrame.setVisible(true);
        } else {
            if (panel.detachedFrame != null) {
                panel.detachedFrame.setLocation(event.getXOnScreen() - pressX,
                    event.getYOnScreen() - pressY);
            }
        }
    }
}
