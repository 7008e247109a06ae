/*
 * Used with a CardLayout, where only the shown card is visible, so the panel's height follows the
 * current card: the chat input or the taller MCP status card. For example, a 40-pixel card inside
 * 2-pixel insets on each side asks for 44 pixels.
 */
package unnamed;

// Prefers the size of the visible card only, plus the insets.
final class VisibleSizePanel extends javax.swing.JPanel {
    private ChatPanel owner;

    VisibleSizePanel(ChatPanel panel,java.awt.LayoutManager layout) {
        super(layout);
        this.owner = panel;
    }

    @Override
    public final java.awt.Dimension getPreferredSize() {
        for (java.awt.Component child:getComponents())
            if (child.isVisible()) {
                java.awt.Dimension size=
                  new java.awt.Dimension(child.getPreferredSize());
                java.awt.Insets margins=getInsets();
                size.width+=margins.left+margins.right;
                size.height+=margins.top+margins.bottom;
                return size;
            }
        // With no visible child, as before a card has been shown, the layout manager's own size
        // applies.
        return super.getPreferredSize();
    }
}
