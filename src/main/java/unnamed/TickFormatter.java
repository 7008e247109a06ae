/*
 * Turns tick values into text through the DecimalFormat it is given.
 */
package unnamed;

import java.text.DecimalFormat;

public final class TickFormatter {
	private DecimalFormat decimalFormat;
	
	public TickFormatter(DecimalFormat df) {
		this.decimalFormat = df;
	}
	
	public final String format(double number) {
		return decimalFormat.format(number);
	}
}
