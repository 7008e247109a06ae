/*
 * Turns a loaded SVG icon into an AWT multi-resolution image, rendering ARGB bitmaps on demand so
 * Swing can draw it sharply at any display scale. Factory methods load the SVG from a URL, a
 * system resource or a theme icon name, and may fix its size first. The base image and the list of
 * scaled variants both go through getResolutionVariant, which reuses only its most recent bitmap.
 */
package unnamed;

import com.kitfox.svg.SVGCache;
import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.AbstractMultiResolutionImage;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;

public class SvgMultiResolutionImage extends AbstractMultiResolutionImage {
	private final SVGIcon svgIcon;
    private final Dimension size = new Dimension();
	private BufferedImage cachedImage = null;
	/**
	 * Pixel size of cachedImage, rounded from the last requested size.
	 */
	private int cachedWidth, cachedHeight;
	private List<Image> variants = null;
	private Image baseImage = null;

	// Scale factors of the resolution variants
	private static double[] SCALES = new double[] {1d, 1.25d, 1.5d, 1.75d, 2d, 2.5d, 3d, 5d};

	private SvgMultiResolutionImage(SVGIcon svgIcon){
		assert svgIcon != null;
		this.svgIcon = svgIcon;

		// Load size
		Dimension preferredSize;
		// A preferred size wins, so a size set by createSizedIcon before construction becomes the
		// logical size.
		if ((preferredSize = svgIcon.getPreferredSize()) != null)
			size.setSize(preferredSize);
		else
			size.setSize(svgIcon.getIconWidth(), svgIcon.getIconWidth());
	}

	private static SVGIcon loadSvg(URL url){
		assert url != null;
		URI uri = SVGCache.getSVGUniverse().loadSVG(url);

		SVGIcon svgIcon = new SVGIcon();
		svgIcon.setSvgURI(uri);
		svgIcon.setAntiAlias(true);
		return svgIcon;
	}

	private static SvgMultiResolutionImage fromUrl(URL url) {
		assert url != null;
		return new SvgMultiResolutionImage(loadSvg(url));
	}

	public static SvgMultiResolutionImage fromResource(String resourcePath) {
		assert resourcePath != null;
		return fromUrl(ClassLoader.getSystemResource(resourcePath));
	}

	public static ImageIcon createIcon(String resourceName) {
		assert resourceName != null;
		URL url = ThemeManager.getIconUrl(resourceName);
		assert url != null;
		return new ImageIcon(fromUrl(url));
	}

	/**
	 * For example, 24 by 24 gives a 24 by 24 base image and a 48 by 48 variant at scale 2.
	 */
	public static ImageIcon createSizedIcon(URL url, int width, int height) {
		SVGIcon svgIcon = loadSvg(url);
		svgIcon.setPreferredSize(new Dimension(width, height));
		return new ImageIcon(new SvgMultiResolutionImage(svgIcon));
	}

	public static ImageIcon createSizedIcon(String name, int width, int height) {
		assert name != null;
		return createSizedIcon(ThemeManager.getIconUrl(name), width, height);
	}

	@Override
	public Image getResolutionVariant(double width, double height) {
		// Cache the last rendered variant.
		if (cachedImage == null || cachedWidth != width || cachedHeight != height) {
			// Rounded: an 18 by 18 icon at scale 1.25 asks for 22.5, which renders a 23 by 23
			// bitmap.
			cachedWidth = (int) Math.round(width);
			cachedHeight = (int) Math.round(height);

			// Get a BufferedImage and draw the svg onto it
			cachedImage = new BufferedImage(cachedWidth, cachedHeight, BufferedImage.TYPE_INT_ARGB_PRE);
			Graphics2D g2 = cachedImage.createGraphics();

			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

			// Render to the image of the specified size
			g2.setClip(0, 0, cachedWidth, cachedHeight);
			svgIcon.setAntiAlias(true);
			svgIcon.setInterpolation(2);
			svgIcon.setClipToViewbox(false);
			svgIcon.setScaleToFit(true);  // Scale to Width and Height when painting
			// Overwrites the preferred size on the shared icon; together with scale to fit, this
			// stretches the SVG to fill exactly this bitmap.
			svgIcon.setPreferredSize(new Dimension(cachedWidth, cachedHeight));
			svgIcon.paintIcon(null, g2, 0, 0);

			g2.dispose();
		}

		return cachedImage;
	}


	@Override
	public List<Image> getResolutionVariants() {
		if (variants == null) {
			Image[] images = new Image[SCALES.length];
			for (int i = 0; i < SCALES.length; i++)
				images[i] = getResolutionVariant(SCALES[i] * size.getWidth(), SCALES[i] * size.getHeight());
			// Built once; each cache miss allocates a new BufferedImage, so earlier entries are
			// not overwritten by later renders.
			variants = Arrays.asList(images);
		}
		return variants;
	}

	@Override
	protected Image getBaseImage() {
		// Rendered at the logical size, the same as scale 1.
		if (baseImage == null)
			baseImage = getResolutionVariant(size.getWidth(), size.getHeight());
		return baseImage;
	}
}
