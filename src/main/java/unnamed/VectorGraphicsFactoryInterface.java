package unnamed;

import java.awt.Dimension;
import java.io.OutputStream;

import org.freehep.graphics2d.VectorGraphics;

/**
 * Factory that creates VectorGraphics writing to an output stream.
 */
public interface VectorGraphicsFactoryInterface {
	/**
	 * Returns graphics whose output goes to out, sized by imageSize.
	 */
	VectorGraphics create(OutputStream out, Dimension imageSize);
}
