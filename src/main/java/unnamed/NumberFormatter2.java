package unnamed;

import java.text.DecimalFormat;

/**
 * Wraps the given DecimalFormat, which is not synchronized, so use from one thread.
 */
public final class NumberFormatter2 {
	private DecimalFormat decimalFormat;
	
	public NumberFormatter2(DecimalFormat df) {
		this.decimalFormat = df;
	}
	
	public final String format(double number) {
		return decimalFormat.format(number);
	}
}
