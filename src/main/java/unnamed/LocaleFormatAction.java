/*
 * Radio menu that swaps the plot's number formats for those of the language whose display name
 * matches the chosen action command, then repaints. The loop does not stop at the first match, so
 * several matching locales each rebuild the formats and repaint.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.Locale;

final class LocaleFormatAction extends RadioMenu
{
    private PlotState owner;

    LocaleFormatAction(PlotState plot, String label, String[] actions) {
        super(plot, label, actions);
        owner = plot;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        String formatName = e.getActionCommand();
        for (Locale l : Locale.getAvailableLocales()) {
            if (formatName.equals(l.getDisplayLanguage())) {
                // The language alone picks the symbols, so every matching locale gives the same
                // formats.
                Locale language = Locale.of(l.getLanguage());
                owner.formatFactory.plainFormat = (DecimalFormat)DecimalFormat.getNumberInstance(language);
                // At least one integer digit and one to nine fraction digits: 3 prints as "3.0"
                // and 2.5 as "2.5", with the language's decimal separator.
                owner.formatFactory.plainFormat.applyPattern("#0.0########");
                owner.formatFactory.scientificFormat = (DecimalFormat)DecimalFormat.getNumberInstance(language);
                // One integer digit, then the exponent: 12345 prints as "1.2345E4".
                owner.formatFactory.scientificFormat.applyPattern("0.0########E0");
                owner.repaint();
            }
        }
    }
}
