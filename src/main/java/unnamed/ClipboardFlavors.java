/*
 * Builds, once per process, the DataFlavors the application uses for clipboard and drag-and-drop.
 * These are object-reference flavors for the two template classes, string flavors for XML and URI
 * lists, and byte-array flavors for SVG, PNG, EPS, EMF and PDF, each taken from the MIME type of a
 * matching FreeHEP export type. Each image flavor's export type is recorded in exportFileTypes
 * under its MIME type, so a transfer can find the exporter for a requested flavor. The platform
 * flavor map gets native names for the EMF flavor, and imageFlavor points at the RTF or the EMF
 * flavor depending on the OS. Callers reach it through getInstance and check available first.
 */
package unnamed;

import com.talvitec.model.OSUtils;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.lsc.LscTemplate;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.freehep.graphicsio.exportchooser.AbstractExportFileType;

public final class ClipboardFlavors {

    public DataFlavor templateFlavor;
    public DataFlavor lscTemplateFlavor;
    /**
     * An image flavor stays null when no export type with its extension supplies a MIME type.
     */
    public DataFlavor stringFlavor = null;
    public DataFlavor xmlFlavor = null;
    public DataFlavor uriListFlavor = null;
    public DataFlavor svgFlavor = null;
    private DataFlavor epsFlavor = null;
    public DataFlavor pdfFlavor = null;
    public DataFlavor emfFlavor = null;
    private DataFlavor pngFlavor = null;
    public DataFlavor imageFlavor = null;
    public DataFlavor rtfFlavor = new DataFlavor("text/rtf", "Rich Text Format");

    /**
     * True only when the constructor got through every step; false after a ClassNotFoundException
     * or IllegalArgumentException.
     */
    public boolean available;
    /**
     * Maps the MIME type of each chosen image flavor to the export type that writes it; being a
     * TreeMap, it iterates in MIME-type order.
     */
    public final TreeMap<String, AbstractExportFileType> exportFileTypes = new TreeMap<String, AbstractExportFileType>();

    private static ClipboardFlavors instance = null;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static ClipboardFlavors getInstance() {
        if (instance == null) {
            instance = new ClipboardFlavors();
        }

        return instance;
    }

    // FreeHEP's own registry cannot load its types on this JDK; ExportFormatChecker lists them.
    private static List<AbstractExportFileType> typesFor(String suffix) {
        // Matches the suffix exactly against each type's extension list and keeps the order of
        // ExportFormatChecker.types; gives an empty list when nothing matches, so the loop using
        // it does nothing.
        return ExportFormatChecker.types.stream().filter(t -> Arrays.asList(t.getExtensions()).contains(suffix)).toList();
    }

    private ClipboardFlavors() {

        try {
            // The class parameter names the template class; DataFlavor throws
            // ClassNotFoundException here if that class cannot be loaded, which switches
            // drag-and-drop off below.
            this.templateFlavor = new DataFlavor(
                    "application/x-java-jvm-local-objectref;class=" + Template.class.getName());
            this.lscTemplateFlavor = new DataFlavor(
                    "application/x-java-jvm-local-objectref;class=" + LscTemplate.class.getName());

            this.stringFlavor = new DataFlavor("application/talvitec+xml;class=java.lang.String");
            this.xmlFlavor = new DataFlavor("text/xml;class=java.lang.String");
            this.uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");

            // The class name of byte[] is "[B", whose bracket needs quoting inside a MIME
            // parameter; appended to an export MIME type, it makes that flavor's data a byte
            // array.
            final String byteArrayClass = ";class=\"" + byte[].class.getName() + "\"";

            // Find the "svg" export type for image exports
            for (AbstractExportFileType fileType : typesFor("svg")) {
                final String[] mimeTypes = fileType.getMIMETypes();
                // A type with no MIME types is skipped, and the first type that has one is used,
                // with its first MIME type.
                if (mimeTypes.length > 0) {
                    final String mimeType = mimeTypes[0];
                    this.svgFlavor = new DataFlavor(mimeType + byteArrayClass);

                    this.exportFileTypes.put(mimeType, fileType);
                }

                if (this.svgFlavor != null)
                    break;
            }

            // Find the "png" export type for image exports
            for (AbstractExportFileType fileType : typesFor("png")) {
                final String[] mimeTypes = fileType.getMIMETypes();
                if (mimeTypes.length > 0) {
                    final String mimeType = mimeTypes[0];
                    this.pngFlavor = new DataFlavor(mimeType + byteArrayClass);

                    this.exportFileTypes.put(mimeType, fileType);
                }

                if (this.pngFlavor != null)
                    break;
            }

            // Find the "eps" export type using encapsulated PostScript for image exports
            for (AbstractExportFileType fileType : typesFor("eps")) {
                boolean correctType = false;

                // Find export type using encapsulated PostScript
                for (final String mimeType : fileType.getMIMETypes()) {
                    // Only the description is tested, so the first MIME type of the first eps type
                    // whose description mentions Encapsulated is taken; a type with no MIME types
                    // never reaches this test.
                    if (fileType.getDescription().contains("Encapsulated")) {
                        correctType = true;
                        this.epsFlavor = new DataFlavor(mimeType + byteArrayClass);

                        this.exportFileTypes.put(mimeType, fileType);
                        break;
                    }
                }

                if (correctType)
                    break;
            }

            // Find the "emf" export type for image exports
            for (AbstractExportFileType fileType : typesFor("emf")) {
                final String[] mimeTypes = fileType.getMIMETypes();
                if (mimeTypes.length > 0) {
                    final String mimeType = mimeTypes[0];
                    // Unlike the other image flavors, this one gets the readable name image/x-emf.
                    this.emfFlavor = new DataFlavor(mimeType + byteArrayClass, "image/x-emf");

                    this.exportFileTypes.put(mimeType, fileType);
                }

                if (this.emfFlavor != null)
                    break;
            }

            // Find the "pdf" export type for image exports
            for (AbstractExportFileType fileType : typesFor("pdf")) {
                final String[] mimeTypes = fileType.getMIMETypes();
                if (mimeTypes.length > 0) {
                    final String mimeType = mimeTypes[0];
                    this.pdfFlavor = new DataFlavor(mimeType + byteArrayClass);

                    this.exportFileTypes.put(mimeType, fileType);
                }

                if (this.pdfFlavor != null)
                    break;
            }

            SystemFlavorMap flavorMap = (SystemFlavorMap) SystemFlavorMap.getDefaultFlavorMap();
            // Maps the EMF flavor to the native clipboard format name ENHMETAFILE, so the system
            // clipboard can convert data between the two.
            flavorMap.addUnencodedNativeForFlavor(this.emfFlavor, "ENHMETAFILE");

            // image* flavor is the one used to copy/paste images
            if (OSUtils.getOS() == OSUtils.OS.LINUX) {
                // On Linux, images are copied as RTF (Rich Text Format).
                this.imageFlavor = this.rtfFlavor;

                // On Linux the EMF flavor also maps to this native type name.
                String openOfficeMimeType = "application/x-openoffice-emf";
                flavorMap.addUnencodedNativeForFlavor(this.emfFlavor, openOfficeMimeType);
            } else {
                // Elsewhere, images are copied as EMF (Enhanced Metafile).
                this.imageFlavor = this.emfFlavor;
            }

            this.available = true;
        }

        // Catch error message and turn off d&d
        catch (ClassNotFoundException e) {
            // Either failure leaves the flavors made before it in place, leaves the rest null, and
            // prints the cause to standard error.
            this.available = false;
            System.err.println("D&D is disabled due to: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            this.available = false;
            System.err.println("D&D is disabled due to: " + e.getMessage());
        }
    }
}
