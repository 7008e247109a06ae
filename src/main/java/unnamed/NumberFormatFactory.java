/*
 * Chooses a tick-label format for an axis from its bounds and step. Plain decimals are used when a
 * bound reaches 0.001 in magnitude and neither bound exceeds one million; scientific notation is
 * used otherwise. The digit counts are derived from the step, and each base format is cloned so
 * formatters stay independent.
 */
package unnamed;

import java.text.DecimalFormat;

public final class NumberFormatFactory {
	DecimalFormat plainFormat = new DecimalFormat();
	DecimalFormat scientificFormat = new DecimalFormat();

	public NumberFormatFactory() {
		plainFormat.applyPattern("#0.0########");
		plainFormat.setMaximumFractionDigits(3);
		scientificFormat.applyPattern("0.0########E0");
		scientificFormat.setMaximumIntegerDigits(1);
		scientificFormat.setMaximumFractionDigits(1);
	}

	public final TickFormatter createFormatter(double lowerBound, double upperBound, double step) {
		DecimalFormat format;
		if (Math.abs(lowerBound) >= .001 || Math.abs(upperBound) >= .001) {
			if (Math.abs(lowerBound) > 1E6 || Math.abs(upperBound) > 1E6 ) {
				format = (DecimalFormat)scientificFormat.clone();
				// The digit count is ceil(step / lowerBound) - 1, using upperBound when lowerBound
				// is zero. For example, bounds 2E6 to 4E6 with step 5E5 give ceil(0.25) - 1 = 0.
				int numberOfDigits = (int)Math.ceil(step/(lowerBound != 0 ? lowerBound : upperBound)) - 1;
				format.setMinimumFractionDigits(numberOfDigits);
				format.setMaximumFractionDigits(numberOfDigits);
			} else {
				format = (DecimalFormat)plainFormat.clone();
				// Below 1 the digit count is -floor(log10(step)): a step of 0.25 gives 1 digit and
				// a step of 0.01 gives 2. Steps of 1 or more show whole numbers.
				if (step < 1) {
					format.setMinimumFractionDigits((int)(-Math.floor(Math.log10(step))));
					format.setMaximumFractionDigits((int)(-Math.floor(Math.log10(step))));
				} else {
					format.setMinimumFractionDigits(0);
					format.setMaximumFractionDigits(0);
				}
			}
		} else {		
			format = (DecimalFormat)scientificFormat.clone();
			int numberOfDigits = (int)Math.ceil(step/(lowerBound != 0 ? lowerBound : upperBound)) - 1;	
			format.setMinimumFractionDigits(numberOfDigits);
			format.setMaximumFractionDigits(numberOfDigits);
		}  
		return new TickFormatter(format);
	}
}
