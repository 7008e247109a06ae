package unnamed;

public final class AxisTicks {
  
  // Evenly spaced tick values from min towards max, each rounded to a multiple of unit.
  public static double[] computeTicks(double minSpacing, double min, double max, double unit, double scale, double offset, double length) {
    // The step is the span divided by the number of ticks that fit in length at minSpacing,
    // floored to a multiple of unit.
    double tickStep = Math.floor((max - min - offset / scale) / (int)Math.min(Math.floor(length / minSpacing), (max - min - offset / scale) / unit) / unit) * unit;
    int count = tickStep > 0.0D && tickStep < Double.POSITIVE_INFINITY ? (int)Math.round((max - min) / tickStep) : 1;
    // When max is below min the count is negative, which gives no ticks.
    if (count < 0) return new double[0];
    double[] values = new double[count + 1];
    for (int i = 0; i <= count; i++) {
      values[i] = Math.round((min + tickStep * i) / unit) * unit;
    }
    return values;
  }
}
