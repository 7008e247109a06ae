/*
 * Formatter that reads field text as a Double and writes Double or Integer values as decimal text.
 */
package unnamed;

import javax.swing.JFormattedTextField;

final class DoubleFormatter extends JFormattedTextField.AbstractFormatter {

    @Override
    public final Object stringToValue(String text) { return Double.valueOf(text); }

    @Override
    public final String valueToString(Object value) {
        // Any other value, null included, shows as 0.0; an Integer 5 shows as 5.0.
        double number = 0.0D;
        if (value instanceof Double) {
            number = ((Double)value).doubleValue();
        } else if (value instanceof Integer) {
            number = number + (double)((Integer)value).intValue();
        }

        return String.valueOf(number);
    }

}
