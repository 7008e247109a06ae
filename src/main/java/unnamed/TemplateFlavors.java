package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Node;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * A template dragged from the project tree: the template itself inside this program, or the XML
 * text of a model holding a copy of it for other programs.
 */
final class TemplateFlavors implements Transferable {
	static final Flavors dataFlavors = new Flavors();

	/**
	 * The flavors the project tree exchanges. Dragging is enabled only when all could be made.
	 */
	static final class Flavors {
		DataFlavor templateFlavor, templateArrayFlavor, xmlFlavor, xmlTextFlavor, uriListFlavor;
		boolean dragEnabled;

		private Flavors() {
			try {
				templateFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + AbstractTemplate.class.getName());
				// The first of a chain of templates, the others following it through getNext.
				templateArrayFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + Node.class.getName());
				xmlFlavor = new DataFlavor("text/xml;class=java.lang.String");
				xmlTextFlavor = new DataFlavor("application/xml;class=java.lang.String");
				uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
				dragEnabled = true;
			} catch (ClassNotFoundException | IllegalArgumentException e) {
				System.err.println("D&D is disabled due to: " + e.getMessage());
			}
		}
	}

	private final AbstractTemplate template;

	TemplateFlavors(AbstractTemplate template) {
		this.template = template;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { dataFlavors.templateFlavor, dataFlavors.xmlFlavor, dataFlavors.xmlTextFlavor, DataFlavor.stringFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (DataFlavor f : getTransferDataFlavors()) {
			if (f.equals(flavor)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return dataFlavors.templateFlavor.equals(flavor) ? template : new TemplateExporter(template).getTransferData(DataFlavor.stringFlavor);
	}
}
