/*
 * Edit target over a property text area whose XPath comes from the property of a second text area.
 */
package unnamed;

final class ElementEditTarget extends TextComponentEditTarget {

    private PropertyTextArea element;

    ElementEditTarget(PropertyTextArea component, PropertyTextArea element) {
        super(component);
        this.element = element;
    }

    public final String getXPath2() {
        return this.element.getProperty2().getXPath();
    }
}
