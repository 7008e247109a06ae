/*
 * Builds clipboard content from a template. As a visitor, it copies the nodes and edges in
 * selectedElements into targetTemplate. As a Transferable, it hands out either that copy or the
 * whole template as a template object, an XML string, RTF with embedded EMF, an image, or another
 * vector format. selectedElements and targetTemplate must be set before visiting. copyMap ensures
 * that each original is copied only once. writeExport sets imageSize, which the RTF path reads
 * right after calling it.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.AbstractLocation;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.io2.XMLWriter;
import com.talvitec.model.system.EmptyTranslator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import org.freehep.graphicsbase.util.UserProperties;
import org.freehep.graphicsio.emf.EMFExportFileType;
import org.freehep.graphicsio.emf.EMFGraphics2D;
import org.freehep.graphicsio.exportchooser.AbstractExportFileType;
import org.freehep.graphicsio.svg.SVGExportFileType;
import org.freehep.graphicsio.svg.SVGGraphics2D;

public class TemplateExporter extends AbstractVisitor implements
		Transferable {
	public static final ClipboardFlavors dataFlavors = ClipboardFlavors.getInstance();

	/** Prototype for the documents created when a whole template is exported. */
	public static DocumentPrototype documentType = null;

	/**
	 * Flavors offered for a Template. The list differs from lscFlavors only in its first,
	 * object-level flavor.
	 */
	private static DataFlavor[] templateFlavors = new DataFlavor[]{
		dataFlavors.templateFlavor, 
		dataFlavors.emfFlavor, 
		dataFlavors.pdfFlavor, 
		dataFlavors.svgFlavor, 
		dataFlavors.stringFlavor,
		dataFlavors.imageFlavor
	};
	
	private static DataFlavor[] lscFlavors = new DataFlavor[]{
		dataFlavors.lscTemplateFlavor, 
		dataFlavors.emfFlavor, 
		dataFlavors.pdfFlavor, 
		dataFlavors.svgFlavor, 
		dataFlavors.stringFlavor,
		dataFlavors.imageFlavor
	};

	/**
	 * Source exported in full when no targetTemplate is set.
	 */
	public AbstractTemplate template;

	/*
	 * Target of the selective copy.
	 */
	public AbstractTemplate targetTemplate;

	/**
	 * Document last built or taken for serialization. A whole-template export creates a fresh one
	 * each time.
	 */
	public Document exportDocument = null;

	private double zoom;

	/**
	 * Only these elements are copied by visitNode and visitEdge.
	 */
	public Set<Element> selectedElements = new HashSet<Element>();
	
	/**
	 * Maps each original node or location to its copy, so a node reached both directly and as an
	 * edge endpoint is inserted only once.
	 */
	public Map<Element, Element> copyMap = new HashMap<Element, Element>();

	/**
	 * Delegates with a null template, so the zoom starts at 1.0, and then overrides it with the
	 * given value.
	 */
	public TemplateExporter(double zoom) {
		this((AbstractTemplate) null);
		this.zoom = zoom;
	}

	public TemplateExporter(AbstractTemplate template) {
		assert documentType != null;
		
		this.template = template;
		
		zoom = 1.0;
		
		Property property;
		// The "#zoom" property value is cast to Double, so any other value type throws
		// ClassCastException.
		if (template != null && (property = template.getProperty("#zoom")) != null) 
			zoom = (Double) property.getValue();
	}

	/**
	 * Any element type without its own visit method fails here instead of being silently dropped.
	 */
	public void visitElement(Element elem) {
		throw new UnsupportedOperationException("Unsupported selective copy of " + elem);
	}

	/**
	 * The clone is imported into the target and then appended after its current last element, so
	 * copies keep the order in which they are visited.
	 */
	public void visitNode(Node node) {
		if (!selectedElements.contains(node)) {
			return;
		}
		
		Node copy = (Node) copyMap.get(node);
		if (copy == null) {
			try { copy = (Node) node.clone(); } catch (CloneNotSupportedException e) { throw new IllegalStateException(e); }
			copyMap.put(node, copy);
			copy.importInto(targetTemplate);
			targetTemplate.insert(copy, targetTemplate.getLast());
		}
	}

	/**
	 * Dispatches each child node back through this visitor, which invokes the type-specific visit
	 * method.
	 */
	public void visitTemplate(Template template) {
		for (Node node : template.getChildren())
			node.accept(this);
	}

	public void visitLscTemplate(LscTemplate template) {
		for (Node node : template.getChildren())
			node.accept(this);
	}

	/**
	 * Copies an edge endpoint whether or not it was selected, so the copied edge always has
	 * endpoints inside the target. An endpoint that was already copied, either as a selected node
	 * or for another edge, is reused.
	 */
	private AbstractLocation copyLocation(AbstractLocation loc) {
		
		AbstractLocation copyLoc = (AbstractLocation) copyMap.get(loc);
		if (copyLoc == null) {
			copyLoc = (AbstractLocation) loc.clone();
			copyMap.put(loc, copyLoc);
			copyLoc.importInto(targetTemplate);
			targetTemplate.insert(copyLoc, targetTemplate.getLast());
		}
		return copyLoc;
	}

	/**
	 * Visit order does not matter: if an edge comes before its endpoint node, copyLocation copies
	 * the node, and visitNode later finds it in copyMap.
	 */
	public void visitEdge(Edge edge) {
		if (!selectedElements.contains(edge)) {
			return;
		}
		
		Edge copy = (Edge) copyMap.get(edge);
		if (copy == null) {
			copy = (Edge) edge.clone();
			copy.setSource(copyLocation(edge.getSource()));
			copy.setTarget(copyLocation(edge.getTarget()));
			copyMap.put(copy, edge);
			copy.importInto(targetTemplate);
			targetTemplate.insert(copy, targetTemplate.getLast());
		}
	}

	// Transferable interface

	public DataFlavor[] getTransferDataFlavors() {
		// A selective copy takes precedence over the full template. Any other template kind
		// returns null.
		AbstractTemplate template = targetTemplate != null ? targetTemplate : this.template;

		if (template instanceof Template)
			return templateFlavors;
		
		if (template instanceof LscTemplate)
			return lscFlavors;
		
		return null;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (DataFlavor flavor2 : getTransferDataFlavors()) 
			if (flavor2.match(flavor)) 
				return true;
		
		return false;
	}

	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {

		// The object flavors hand over the live template instance, not a snapshot.
		if (dataFlavors.templateFlavor.match(flavor)
				|| dataFlavors.lscTemplateFlavor.match(flavor)) {
			if (targetTemplate != null)
				return targetTemplate;
			else
				return template;
		}

		if (dataFlavors.stringFlavor.match(flavor)
				|| dataFlavors.xmlFlavor.match(flavor)
				|| DataFlavor.stringFlavor.match(flavor)) {
			try {
				if (targetTemplate != null) {
					// A selective copy already lives in a document. A full export clones the
					// template into a new document of documentType so that the source's document
					// is not modified.
					exportDocument = targetTemplate.getDocument();
				} else {
					AbstractTemplate t = (AbstractTemplate) template.clone();
					exportDocument = new Document(documentType);
					t.importInto(exportDocument);
					exportDocument.insert(t, null);
				}
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				XMLWriter out = new XMLWriter(bout);
				exportDocument.acceptSafe(out);
				return bout.toString();
			} catch (XMLStreamException ex) {
				throw new IOException(ex.getMessage());
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new IOException(ex.getMessage());
			}
		}

		byte[] buf;
		// The EMF export must run first, because it sets imageSize. An empty EMF or an unknown
		// size yields null.
		if (dataFlavors.rtfFlavor.match(flavor)) {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			writeExport(new EMFExportFileType(), bout);
			byte[] emf = bout.toByteArray();
			if (emf.length == 0 || imageSize == null)
				return null;

			bout = new ByteArrayOutputStream();
			bout.write("{\\rtf1\\ansi\\deff".getBytes()); // Hard-coded font
															// zero.
			bout.write("{{\\pict".getBytes());
			bout.write("\\emfblip".getBytes());
			bout.write(("\\picw" + 25 * imageSize.width).getBytes());
			bout.write(("\\pich" + 25 * imageSize.height).getBytes());
			bout.write("\\picscalex100".getBytes()); // Percentage
			bout.write("\\picscaley100".getBytes()); // Percentage
			// The RTF \bin control word announces how many raw bytes follow, so the EMF bytes can
			// be embedded without encoding.
			bout.write(("\\bin" + emf.length).getBytes());
			bout.write(emf);
			bout.write("}}".getBytes());
			bout.write("}".getBytes());
			bout.close();
			buf = bout.toByteArray();

		} else if (DataFlavor.imageFlavor.match(flavor)) {
			// An image is rendered only from targetTemplate. Without one, or for any other
			// template kind, null is returned.
			assert targetTemplate != null;
			
			if (targetTemplate instanceof Template) {
				return TemplateView.renderTemplate((Template) targetTemplate, new EmptyTranslator(), zoom);
			}
			if (targetTemplate instanceof LscTemplate) {
				new EmptyTranslator();
				return LscView.renderToImage((LscTemplate) targetTemplate, zoom);
			}
			return null;

		} else {
			String mtype = flavor.getMimeType();
			// Parameters after ";" are dropped so the lookup uses the bare MIME type. For example,
			// "a/b; class=x" becomes "a/b".
			int strip = mtype.indexOf(";");
			if (strip >= 0)
				mtype = mtype.substring(0, strip);

			AbstractExportFileType type = dataFlavors.exportFileTypes.get(mtype);
			if (type == null) {
				System.out.println("Unsupported: " + flavor.getMimeType());
				throw new UnsupportedFlavorException(flavor);
			}

			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			writeExport(type, bout);
			bout.close();
			buf = bout.toByteArray();
		}

		// The same bytes are returned either as a stream or as an array, depending on the
		// representation class the flavor asks for.
		if (flavor.isRepresentationClassInputStream())
			return new ByteArrayInputStream(buf);
		else
			return buf;
	}

	/**
	 * Size reported by the last export. It stays null until writeExport has run.
	 */
	private Dimension imageSize = null;

	/**
	 * Writes the template to bout in the given format. SVG is written uncompressed; EMF gets a
	 * white background with transparency enabled. Other types use the default properties. A
	 * template that is neither kind raises IOException.
	 */
	private void writeExport(AbstractExportFileType type,
			ByteArrayOutputStream bout) throws IOException {
		VectorGraphicsFactoryInterface source = new VectorGraphicsFactory(type);

		UserProperties properties = null;
		if (type instanceof SVGExportFileType) {
			properties = (UserProperties) SVGGraphics2D
					.getDefaultProperties();
			EncapsulatedWriter.applyProperties(properties);
			properties.setProperty(SVGGraphics2D.COMPRESS, false);
		}

		if (type instanceof EMFExportFileType) {
			properties = (UserProperties) EMFGraphics2D
					.getDefaultProperties();
			EncapsulatedWriter.applyProperties(properties);
			properties.setProperty(EMFGraphics2D.BACKGROUND, true);
			properties.setProperty(EMFGraphics2D.BACKGROUND_COLOR,
					Color.white);
			properties.setProperty(EMFGraphics2D.TRANSPARENT, true);
		}

		if (properties == null)
			properties = EncapsulatedWriter.defaultProperties();

		AbstractTemplate t;
		if (targetTemplate != null) {
			t = targetTemplate;
		} else {
			try {
				t = (AbstractTemplate) template.clone();
				exportDocument = new Document(documentType);
				t.importInto(exportDocument);
				exportDocument.insert(t, null);
			} catch (CloneNotSupportedException ex) {
				throw new IOException(ex.getMessage());
			}
		}

		// The exporter's returned size is kept in imageSize for the RTF header.
		if (t instanceof Template) {
			imageSize = TemplateView.exportTemplate(
					(Template) t, 
					bout, 
					source, 
					properties, 
					Main.editorOptions,
					new EmptyTranslator(),
					zoom);
		} else if (t instanceof LscTemplate) {
			new EmptyTranslator();
			imageSize = LscView.exportToStream((LscTemplate) t, bout, source, properties, zoom);
		} else
			throw new IOException("Only TA and LSC templates supported");
	}

}
