/*
 * Factory that gives each formatted text field asking for a formatter its own new DoubleFormatter.
 */
package unnamed;

import javax.swing.JFormattedTextField;

final class DoubleFormatterFactory extends JFormattedTextField.AbstractFormatterFactory {

    @Override
    public final JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField field) {
        return new DoubleFormatter();
    }

}
