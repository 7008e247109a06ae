/*
 * Edit target backed by the syntax editor panel. The XPath comes from its root property, and the
 * caret from its selection start. Replacements go through the panel's offset and length based
 * replaceText.
 */
package unnamed;

final class SyntaxEditTarget implements EditTarget {
    private EditorPanel editor;

    SyntaxEditTarget(EditorPanel editor) {
        this.editor = editor;
    }

    public final String getXPath2() {
        return (editor.getRootProperty().getXPath());
    }

    public final void replaceText(String replacementText, int offsetFromEditTargetToReplace, String replacedText) {
        // When the replacement extends the replaced text, only the tail is inserted. For example,
        // replaced "pri" and replacement "print" insert "nt" at offset+3 and delete nothing.
        if (replacementText.startsWith(replacedText)) {
            this.editor.replaceText(offsetFromEditTargetToReplace + replacedText.length(), 0, replacementText.substring(replacedText.length()));
        } else {
            // Otherwise the whole replaced span is overwritten.
            this.editor.replaceText(offsetFromEditTargetToReplace, replacedText.length(), replacementText);
        }
        // For a replacement ending in ")", the caret goes just before it. For example, "f()" at
        // offset 10 puts the caret at 12.
        if (replacementText.endsWith(")")) {
            final int newPosition = offsetFromEditTargetToReplace + replacementText.length() - 1;
            this.editor.select(newPosition, newPosition);
        }
    }

    public final int getCaretPosition() {
        return (this.editor.getSelectionStart());
    }

    public final PointFontPair getCaretBounds() {
        // The line index is clamped to the last line so the offset and position lookups stay in
        // range.
        final int line = Math.min(editor.getSelectionStartLine(), editor.getLineCount() - 1);
        final int col = this.editor.getSelectionStart() - this.editor.getLineStartOffset(line);
        final java.awt.Point p = this.editor.getLocationOnScreen();
        final int x = p.x + this.editor.offsetToX(line, col) - 5;
        // The point uses the top of the next line, so it sits just below the caret line: 5 pixels
        // left and 2 pixels lower.
        final int y = p.y + this.editor.lineToY(line + 1);
        return new PointFontPair(new java.awt.Point(x, y + 2), this.editor.getPainter().getFont());
    }

    public final boolean hasFocus() {
        return (this.editor.isFocusOwner());
    }
}
