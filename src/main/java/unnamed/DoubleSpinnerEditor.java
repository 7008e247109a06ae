/*
 * Spinner number editor whose text field parses and displays values through DoubleFormatter.
 */
package unnamed;

import javax.swing.JSpinner;

final class DoubleSpinnerEditor extends JSpinner.NumberEditor {
    public DoubleSpinnerEditor(JSpinner spinner) {
        super(spinner);
        getTextField().setFormatterFactory(new DoubleFormatterFactory());
    }
}
