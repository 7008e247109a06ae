package unnamed;

import java.awt.geom.Point2D;
import java.util.function.Function;

/** Maps data points to screen points. */
final class PointMapper {
	final Function<Point2D.Double, Point2D.Double> function;

	PointMapper(Function<Point2D.Double, Point2D.Double> function) {
		this.function = function;
	}
}
