/*
 * Edit target whose XPath is the dialog element's XPath, then "/", then the XPath tag of the named
 * property.
 */
package unnamed;

import javax.swing.text.JTextComponent;

final class PropertyEditTarget extends TextComponentEditTarget {

    private EditorDialog dialog;
    private String propertyName;

    PropertyEditTarget(JTextComponent component, EditorDialog dialog, String propertyName) {
        super(component);
        this.dialog = dialog;
        this.propertyName = propertyName;
    }

    public final String getXPath2() {
        String xPathTag = ((EditorDialog) this.dialog).element.getProperty(this.propertyName).getXPathTag();
        return ((EditorDialog) this.dialog).element.getXPath() + "/" + xPathTag;
    }
}
