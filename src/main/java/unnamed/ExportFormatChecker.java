package unnamed;

import java.awt.Dimension;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageWriterSpi;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsio.emf.EMFExportFileType;
import org.freehep.graphicsio.exportchooser.AbstractExportFileType;
import org.freehep.graphicsio.exportchooser.ImageExportFileType;
import org.freehep.graphicsio.gif.GIFImageWriterSpi;
import org.freehep.graphicsio.pdf.PDFExportFileType;
import org.freehep.graphicsio.ps.EPSExportFileType;
import org.freehep.graphicsio.ps.PSExportFileType;
import org.freehep.graphicsio.svg.SVGExportFileType;

/**
 * Finds the export file type for a file suffix and creates its graphics.
 */
public final class ExportFormatChecker implements VectorGraphicsFactoryInterface {

	/**
	 * The vector types, then one raster type per ImageIO writer. FreeHEP's own registry cannot
	 * load its types on this JDK, so they are listed here; EPS is second, the export dialog's
	 * default.
	 */
	static final List<AbstractExportFileType> types = new ArrayList<AbstractExportFileType>(Arrays.asList(
			new PDFExportFileType(), new EPSExportFileType(), new PSExportFileType(),
			new SVGExportFileType(), new EMFExportFileType()));

	static {
		// FreeHEP's GIF writer fails on the small pictures of the measuring pass; the JDK's writes GIF.
		IIORegistry registry = IIORegistry.getDefaultInstance();
		registry.deregisterServiceProvider(registry.getServiceProviderByClass(GIFImageWriterSpi.class), ImageWriterSpi.class);
		registry.getServiceProviders(ImageWriterSpi.class, true).forEachRemaining(spi -> types.add(new ImageExportFileType(spi)));
	}

	/** The type found by the last successful check. */
	AbstractExportFileType type;

	/**
	 * Tells whether a type writes files with this suffix (lower case, without the dot) and
	 * remembers the first such type.
	 */
	public boolean isSupported(String suffix) {
		for (AbstractExportFileType t : types) {
			if (Arrays.asList(t.getExtensions()).contains(suffix)) {
				type = t;
				return true;
			}
		}
		return false;
	}

	/** The graphics start with the shared default properties. */
	@Override
	public VectorGraphics create(OutputStream out, Dimension size) {
		try {
			VectorGraphics graphics = type.getGraphics(out, size);
			graphics.setProperties(EncapsulatedWriter.defaultProperties());
			return graphics;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
