/*
 * Base edit target over a Swing text component; subclasses supply only the XPath. replaceText
 * rebuilds the whole text and then collapses the selection at the new caret. Caret bounds are
 * given in screen coordinates.
 */
package unnamed;

import java.awt.geom.Rectangle2D;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

abstract class TextComponentEditTarget implements EditTarget {

    private final JTextComponent component;

    public TextComponentEditTarget(JTextComponent component) {
        this.component = component;
    }

    public final void replaceText(String replacementText, int offsetFromEditTargetToReplace, String replacedText) {
        String textBeforeEdit = this.component.getText();
        // offset and replacedText must lie inside the current text or substring throws. For
        // example, "a pri b" with offset 2, "pri" and "print" gives "a print b".
        String newText =
                textBeforeEdit.substring(0, offsetFromEditTargetToReplace) + replacementText + textBeforeEdit.substring(offsetFromEditTargetToReplace + replacedText.length());
        this.component.setText(newText);
        // The caret goes after the inserted text, or one character back to sit before a closing
        // ")".
        int pos = offsetFromEditTargetToReplace + replacementText.length();
        if (replacementText.endsWith(")")) {
            pos--;
        }
        this.component.select(pos, pos);
    }

    public final int getCaretPosition() {
        return (this.component.getCaretPosition());
    }

    public final PointFontPair getCaretBounds() {
        Rectangle2D rect;
        try {
            // modelToView2D throws for a position outside the document, and that is rethrown
            // unchecked.
            rect = this.component.modelToView2D(this.component.getCaretPosition());
        } catch (final BadLocationException e) {
            throw new RuntimeException(e);
        }
        java.awt.Point p = this.component.getLocationOnScreen();
        // x moves left by five caret widths; y moves to just below the caret box, less 2 pixels.
        p = new java.awt.Point(p.x + (int) (rect.getX() - 5.0 * rect.getWidth()),
                p.y + (int) (rect.getY() + rect.getHeight()) - 2);
        return new PointFontPair(p, this.component.getFont());
    }

    public final boolean hasFocus() {
        return (this.component.isFocusOwner());
    }
}
