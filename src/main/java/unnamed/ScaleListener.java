package unnamed;

import java.awt.event.MouseWheelEvent;

/**
 * Receives the zoom level changes of a {@link ZoomWheelListener}.
 */
@FunctionalInterface
public interface ScaleListener {
	/**
	 * Requests a view of the component relative to the event coordinates.
	 * 
	 * @param scale the new accumulated scaling level
	 * @param rotation the factor by which the scaling level changed this time
	 * @param event the mouse wheel event invoking the scaling in the first place
	 */
	void scale(double scale, double rotation, MouseWheelEvent event);
}
