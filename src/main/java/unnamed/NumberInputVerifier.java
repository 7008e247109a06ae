/*
 * Checks a formatted number field before focus leaves it and picks the display format for its
 * value. The text is parsed by the field's own NumberFormatter, so the range set there applies. On
 * success the formatter switches between fixed and scientific format by magnitude and the error
 * marking is cleared; on failure the background turns red and the tooltip gives the reason.
 * shouldYieldFocus returns the verify result, so focus stays in a field whose text does not parse.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.text.NumberFormatter;

final class NumberInputVerifier extends InputVerifier {

    private DecimalFormat fixedFormat;
    private DecimalFormat scientificFormat;

    NumberInputVerifier(DecimalFormat fixedFormat, DecimalFormat scientificFormat) {
        this.fixedFormat = fixedFormat;
        this.scientificFormat = scientificFormat;
    }

    @Override
    public final boolean verify(JComponent input) {
        if (input instanceof JFormattedTextField) {
            final JFormattedTextField field = (JFormattedTextField) input;
            // The field must use a NumberFormatter; another formatter type throws
            // ClassCastException here, outside the try block.
            NumberFormatter formatter = (NumberFormatter) field.getFormatter();

            String text = field.getText();
            try {
                Object value = formatter.stringToValue(text);
                if (value instanceof Integer) {
                    // Example: 999999 keeps the fixed format, 1000000 switches to scientific. No
                    // absolute value is taken, so large negative integers stay fixed.
                    if ((Integer) value < 1000000) {
                        formatter.setFormat(fixedFormat);
                    } else {
                        formatter.setFormat(scientificFormat);
                    }
                } else {
                    // Any non-Integer value is treated as a Double; another type throws
                    // ClassCastException, handled below.
                    Double d = (Double) value;
                    // Examples: 2.5 and 0 stay fixed, 0.0000005 and 2500000.0 become scientific.
                    if ((Math.abs(d) >= 0.000001 && Math.abs(d) < 1000000) || d == 0) {
                        formatter.setFormat(fixedFormat);
                    } else {
                        formatter.setFormat(scientificFormat);
                    }
                }

                field.setBackground(EngineSettingsMenu.defaultBackground);
                field.setToolTipText(null);
                return true;
            } catch (ParseException exception) {
                // The tooltip adds the formatter's limits to the parse message, for example ",
                // range: [1; 100]".
                field.setToolTipText(exception.getMessage()
                                     + ", range: ["
                                     + formatter.getMinimum()
                                     + "; "
                                     + formatter.getMaximum()
                                     + "]");
                field.setBackground(EngineSettingsMenu.errorBackground);
                return false;
            } catch (NumberFormatException | ClassCastException exception) {
                field.setToolTipText(exception.getMessage());
                field.setBackground(EngineSettingsMenu.errorBackground);
                return false;
            }
        }

        // Components that are not formatted text fields always pass.
        return true;
    }

    @Override
    public final boolean shouldYieldFocus(JComponent input, JComponent target) {
        return verify(input);
    }
}
