/*
 * Contract for an editable text surface: its XPath, caret position and screen point, focus state
 * and text replacement.
 */
package unnamed;

public interface EditTarget {

    String getXPath2();

    void replaceText(String replacementText, int offsetFromEditTargetToReplace, String replacedText);

    int getCaretPosition();

    PointFontPair getCaretBounds();

    boolean hasFocus();
}
