/*
 * Edit target for a text component whose XPath is always "/nta/queries!".
 */
package unnamed;

import javax.swing.text.JTextComponent;

final class QueriesEditTarget extends TextComponentEditTarget {

    QueriesEditTarget(final JTextComponent component) {
        super(component);
    }

    public final String getXPath2() {
        return "/nta/queries!";
    }
}
