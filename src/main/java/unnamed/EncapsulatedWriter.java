package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsbase.util.UserProperties;
import org.freehep.graphicsbase.util.export.ExportDialog;
import org.freehep.graphicsbase.util.export.ExportFileType;
import org.freehep.graphicsio.AbstractVectorGraphicsIO;
import org.freehep.graphicsio.ImageGraphics2D;
import org.freehep.graphicsio.exportchooser.AbstractExportFileType;
import org.freehep.graphicsio.pdf.PDFGraphics2D;
import org.freehep.graphicsio.ps.PSGraphics2D;
import org.freehep.graphicsio.svg.SVGGraphics2D;

/**
 * The FreeHEP export dialog for one picture. The user picks the file and format; the subclass
 * writes the file through the graphics that create() makes for that format.
 */
public abstract class EncapsulatedWriter extends ExportDialog implements VectorGraphicsFactoryInterface {

	/** The dialog keeps the proposed file under this key of its user properties. */
	private static final String SAVE_AS_FILE = ExportDialog.class.getName() + ".SaveAsFile";

	private static final UserProperties defaults = createProperties();

	/** Written into the graphics of every export. */
	public UserProperties exportOptions = createProperties();

	/** The dialog's settings: proposed file and the options chosen for a format. */
	public UserProperties exportProperties = new UserProperties();

	private final ExportFormatChecker format = new ExportFormatChecker();

	EncapsulatedWriter(File file) {
		super(null, false);
		for (AbstractExportFileType type : ExportFormatChecker.types)
			addExportFileType(type);
		if (file != null)
			setDefaultPath(file.getPath());
	}

	/**
	 * Text stays text, so the pictures keep their labels searchable. TIFF is compressed with LZW:
	 * FreeHEP's default there, CCITT RLE, takes black and white pictures only.
	 */
	public static void applyProperties(UserProperties properties) {
		properties.setProperty(AbstractVectorGraphicsIO.TEXT_AS_SHAPES, false);
		properties.setProperty(ImageGraphics2D.rootKey + ".tif" + ImageGraphics2D.COMPRESS_MODE, "LZW");
	}

	public static UserProperties createProperties() {
		UserProperties properties = new UserProperties();
		applyProperties(properties);
		return properties;
	}

	/** Shared; callers must not change it. */
	public static UserProperties defaultProperties() {
		return defaults;
	}

	public static void configure(UserProperties properties, String title) {
		properties.setProperty(PSGraphics2D.TITLE, title);
		properties.setProperty(PDFGraphics2D.TITLE, title);
		properties.setProperty(SVGGraphics2D.TITLE, title);
	}

	/** Makes the page of PostScript and PDF as large as the picture, without margins. */
	public static void setPageSize(UserProperties properties, Dimension size) {
		properties.setProperty(PSGraphics2D.PAGE_SIZE, PSGraphics2D.CUSTOM_PAGE_SIZE);
		properties.setProperty(PSGraphics2D.CUSTOM_PAGE_SIZE, size);
		properties.setProperty(PSGraphics2D.PAGE_MARGINS, new Insets(0, 0, 0, 0));
		properties.setProperty(PDFGraphics2D.PAGE_SIZE, PDFGraphics2D.CUSTOM_PAGE_SIZE);
		properties.setProperty(PDFGraphics2D.CUSTOM_PAGE_SIZE, size);
		properties.setProperty(PDFGraphics2D.PAGE_MARGINS, new Insets(0, 0, 0, 0));
	}

	public static void writeHeader(UserProperties properties, Dimension size) {
		setPageSize(properties, size);
	}

	public static void applyEncapsulated(UserProperties properties, Dimension size) {
		setPageSize(properties, size);
	}

	public final void setTitle(String title) {
		configure(exportOptions, title);
	}

	public final void setDescription(String title) {
		setTitle(title);
	}

	public final void setDefaultPath(String path) {
		exportProperties.setProperty(SAVE_AS_FILE, path);
	}

	public final void setExportPath(String path) {
		setDefaultPath(path);
	}

	/** Shows the dialog; name is the file proposed when no default path is set. */
	public final void showExportDialog(Component parent, String title, String name) {
		setUserProperties(exportProperties);
		showExportDialog(parent, title, parent, name);
	}

	public final void showDialog(Component parent, String title, String name) {
		showExportDialog(parent, title, name);
	}

	public final void start(Component parent, String title, String name) {
		showExportDialog(parent, title, name);
	}

	/** Writes the picture into file with the graphics of create(). */
	public abstract boolean writeFile(File file);

	@Override
	public VectorGraphics create(OutputStream out, Dimension size) {
		VectorGraphics graphics = format.create(out, size);
		graphics.setProperties(exportOptions);
		graphics.setProperties(exportProperties);
		return graphics;
	}

	/**
	 * Called by the dialog for the chosen format. The dialog asks before replacing a file and
	 * then hands the file to the type, which here is a stand-in that calls writeFile.
	 */
	@Override
	protected final boolean writeFile(Component component, final ExportFileType type) throws IOException {
		format.type = (AbstractExportFileType) type;
		return super.writeFile(component, new ExportFileType() {
			public String getDescription() {
				return type.getDescription();
			}

			public String[] getExtensions() {
				return type.getExtensions();
			}

			public String[] getMIMETypes() {
				return type.getMIMETypes();
			}

			public void exportToFile(OutputStream out, Component[] targets, Component parent, Properties properties, String creator) {
				throw new UnsupportedOperationException();
			}

			public void exportToFile(File file, Component[] targets, Component parent, Properties properties, String creator) {
				writeFile(file);
			}
		});
	}
}
