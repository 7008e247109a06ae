/*
 * Coverage display modes: off, plain visit marks, or heat map.
 */
package unnamed;

public enum DisplayMode {
	DISABLED,
	NORMAL,
	HEATMAP;
}
