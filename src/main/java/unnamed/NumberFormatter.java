package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Formats durations and other short measurements with up to three decimals: 1.5 gives "1.5". */
final class NumberFormatter {
	private NumberFormatter() {
	}

	static String format(double value) {
		return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(value);
	}
}
