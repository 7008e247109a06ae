/*
 * Mouse listener that, on any click, selects all text in its area and puts that text on the
 * clipboard through ClipboardUtil.
 */
package unnamed;

import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextArea;

/**
 * Copy value of JTextArea into clipboard when clicked.
 */
final class TextCopyOnClickListener extends MouseAdapter {
    private JTextArea area;

    TextCopyOnClickListener(JTextArea area) {
        this.area = area;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        area.selectAll();
        // getText copies the whole text, no matter what the selection holds.
        ClipboardUtil.copy(new StringSelection(area.getText()), null);
    }
}
