/*
 * Provides drag, drop and paste of templates in a SystemInspectorTree. Exporting records the
 * dragged template's position in its document's template chain and the source tree, and exportDone
 * clears both. While they are set, canImport and importData treat a transfer onto the same tree as
 * internal: they accept only template flavors and apply position rules. Transfers from elsewhere
 * carry XML text, URI lists or file lists, are read into a chain of templates and are inserted as
 * copies right after the last Template. Insertions and moves run through the document's command
 * manager.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.InsertTemplateCommand;
import com.talvitec.model.core2.MoveTemplateCommand;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.io2.Problem;
import com.talvitec.model.io2.UXMLResolver;
import com.talvitec.model.io2.XMLReader;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;
import javax.xml.stream.XMLStreamException;

/**
 * This class provides drag and drop support for System Inspector tree.
 */
@SuppressWarnings("serial")
public final class TemplateTransferHandler extends TransferHandler {
	/* A prototype loader used for loading templates from URIs. */
	private static DocumentPrototype prototypeLoader = new DocumentPrototype();

	/** Flavors that will be accepted when dragging within the same tree. */
	private DataFlavor[] ownFlavors = { TemplateFlavors.dataFlavors.templateFlavor, TemplateFlavors.dataFlavors.templateArrayFlavor };

	/** Flavors that will be accepted from another component. */
	private DataFlavor[] externalFlavors = { TemplateFlavors.dataFlavors.xmlFlavor, TemplateFlavors.dataFlavors.xmlTextFlavor,
			TemplateFlavors.dataFlavors.uriListFlavor, DataFlavor.javaFileListFlavor };

	/**
	 * The tree that started the current drag; set in createTransferable and cleared in exportDone,
	 * so it is non-null only while one of its drags is in progress.
	 */
	private Component sourceComponent = null;
	/**
	 * Counts chain nodes during the export scan; afterwards it equals the chain length.
	 */
	private int scanIndex = 0;
	/**
	 * Position of the dragged template in its document's template chain, or -1 when no drag is
	 * active or the template was not found.
	 */
	private int dragIndex = -1;

	public TemplateTransferHandler(SystemInspectorTree tree) {
		// When dragging is disabled, the tree keeps its default transfer behaviour.
		if (TemplateFlavors.dataFlavors.dragEnabled) {
			tree.setTransferHandler(this);
			tree.setDragEnabled(true);
			tree.setDropMode(DropMode.INSERT);
		}
	}

	@Override
	public final int getSourceActions(JComponent component) {
		// Only the inspector tree can start a drag, and it offers both copy and move.
		if (component instanceof SystemInspectorTree) {
			return COPY_OR_MOVE;
		}
		return NONE;
	}

	@Override
	protected final Transferable createTransferable(JComponent component) {
		if (!(component instanceof SystemInspectorTree)) {
			return null;
		}
		TreePath path = ((SystemInspectorTree) component).getSelectionPath();
		if (path == null) {
			return null;
		}

		Object obj = path.getLastPathComponent();
		if (obj == null) {
			return null;
		}

		if (obj instanceof AbstractTemplate) {
			AbstractTemplate thisTemplate = (AbstractTemplate) obj;

			this.scanIndex = 0;
			this.dragIndex = -1;

			// Walks the whole chain; for chain T0, T1, L0 with T1 selected, dragIndex ends as 1
			// and scanIndex as 3.
			Node n = thisTemplate.getDocument().getTemplates();
			while (n != null) {
				if (thisTemplate.equals(n)) {
					this.dragIndex = this.scanIndex;
				}
				this.scanIndex++;
				n = n.getNext();
			}
			this.sourceComponent = component;
			return new TemplateFlavors(thisTemplate);
		}

		return null;
	}

	@Override
	protected final void exportDone(JComponent source, Transferable data, int action) {
		// Clearing these makes later drops on this tree count as external until the next drag
		// starts.
		this.sourceComponent = null;
		this.dragIndex = -1;
	}

	/**
	 * Returns the first flavor, in array order, that the transferable supports, so earlier entries
	 * are preferred; returns null when none match.
	 */
	private static DataFlavor findSupportedFlavor(Transferable transferable, DataFlavor[] flavors) {
		for (DataFlavor f : flavors) {
			if (transferable.isDataFlavorSupported(f)) {
				return f;
			}
		}
		return null;
	}

	@Override
	public final boolean canImport(JComponent component, DataFlavor[] flavors) {
		// check that a matching pair of flavors exists
		for (DataFlavor f : this.ownFlavors) {
			// Accepts when any offered flavor matches one of the own template flavors; the
			// external flavors are not considered here.
			for (DataFlavor g : flavors) {
				if (f.match(g)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final boolean canImport(final TransferSupport support) {
		Component component = support.getComponent();
		if (!(component instanceof SystemInspectorTree)) {
			return false;
		}

		SystemInspectorTree tree = (SystemInspectorTree) component;

		// Which flavor list is accepted depends on whether the drop target is the tree the drag
		// started from.
		if (findSupportedFlavor(support.getTransferable(), (component == this.sourceComponent) ? this.ownFlavors : this.externalFlavors) == null) {
			return false;
		}

		// check the action
		if (!(support.getUserDropAction() == COPY_OR_MOVE || support.getUserDropAction() == COPY || support.getUserDropAction() == MOVE)) {
			return false;
		}

		if (!support.isDrop()) {
			// It's a paste operation
			// Check that a Template is selected
			Object o = tree.getLastSelectedPathComponent();
			// A paste needs a selected Template to merge into; the drop-index rules below do not
			// apply to it.
			if ((o != null) && (o instanceof Template)) {
				return true;
			}
			return false;
		}

		// Get the drop location
		TreePath path = ((JTree.DropLocation) support.getDropLocation()).getPath();
		int dropIndex = ((JTree.DropLocation) support.getDropLocation()).getChildIndex();

		// Check that a drop path exists
		if (path == null) {
			return false;
		}

		Object obj = path.getLastPathComponent();

		// Check that it is indeed a document (and not some weird null
		// pointer)
		if (!(obj instanceof Document)) {
			return false;
		}

		Document d = (Document) obj;

		int templatesCount = 0;
		int lscCount = 0;

		// Counts Template and LscTemplate nodes; the rules below treat chain positions before
		// templatesCount as Templates and later ones as LSC templates.
		Node n = d.getTemplates();
		while (n != null) {
			if (n instanceof Template) {
				templatesCount++;
			}
			if (n instanceof LscTemplate) {
				lscCount++;
			}
			n = n.getNext();
		}

		if (tree == this.sourceComponent) {
			// Check that the drop index is legal.
			if (dropIndex <= 0) {
				return false;
			}

			// Child index 0 is rejected above, and this top bound allows one position past all
			// counted nodes; with 2 Templates and 1 LSC template, indices 1 to 4 are legal.
			if (dropIndex > (templatesCount + lscCount + 1)) {
				return false;
			}

			// Moving or copying an Lsc
			if ((this.dragIndex >= templatesCount) && (dropIndex <= templatesCount)) {
				// An LSC template may only land after all Templates: with 2 Templates, at index 3
				// or later.
				return false;
			}

			// Moving or copying a Template
			if ((this.dragIndex < templatesCount) && (dropIndex > (1 + templatesCount))) {
				// A Template may only land among the Templates, at most right after the last one:
				// with 2 Templates, at index 1 to 3.
				return false;
			}

			// Don't drop it where it came from
			if (support.getUserDropAction() == MOVE && ((dropIndex == (this.dragIndex + 1)) || (dropIndex == (this.dragIndex + 2)))) {
				// Moving to either slot next to its own position would leave it in place; for
				// dragIndex 0, indices 1 and 2 are rejected.
				return false;
			}

			support.setDropAction(support.getUserDropAction());
		} else {
			if (dropIndex != (1 + templatesCount)) {
				// External content may only be dropped right after the last Template, and always
				// as a copy; with 2 Templates only index 3 is accepted.
				return false;
			}

			support.setDropAction(COPY);
		}

		return true;
	}

	@Override
	public final boolean importData(TransferSupport support) {
		Component component = support.getComponent();
		if (!(component instanceof SystemInspectorTree)) {
			return false;
		}

		SystemInspectorTree tree = (SystemInspectorTree) component;
		Transferable transferable = support.getTransferable();
		// Chooses the flavor the same way canImport does.
		DataFlavor f = findSupportedFlavor(support.getTransferable(),
				(component == this.sourceComponent) ? this.ownFlavors : this.externalFlavors);
		if (f == null) {
			return false;
		}

		// The tree model's root must be the Document that receives the drop.
		Document d = (Document) tree.getModel().getRoot();
		int index;
		Node n;

		AbstractTemplate importTemplate = null;
		try {
			Object data = transferable.getTransferData(f);
			if (data == null) {
				return false;
			}

			// Each flavor branch fills importTemplate with the head of a template chain; data of
			// an unexpected type returns false.
			if (TemplateFlavors.dataFlavors.templateFlavor.match(f) || TemplateFlavors.dataFlavors.templateArrayFlavor.match(f)) {
				if (!(data instanceof AbstractTemplate)) {
					return false;
				}

				importTemplate = (AbstractTemplate) data;
			} else if (TemplateFlavors.dataFlavors.xmlFlavor.match(f) || TemplateFlavors.dataFlavors.xmlTextFlavor.match(f)
					|| DataFlavor.stringFlavor.match(f)) {
				if (!(data instanceof String)) {
					return false;
				}

				ArrayList<Problem> problems = new ArrayList<Problem>();
				try {
					// getBytes uses the platform default charset; parse problems are collected and
					// printed instead of failing the import.
					XMLReader xmlReader = new XMLReader(new UXMLResolver(problems), new ByteArrayInputStream(((String) data).getBytes()));
					Document s = xmlReader.parse(prototypeLoader, problems);
					importTemplate = s.getTemplates();
				} catch (XMLStreamException e) {
					System.err.println(e.getMessage());
					return false;
				}
				for (Problem p : problems) {
					System.err.println(p);
				}
			} else if (TemplateFlavors.dataFlavors.uriListFlavor.match(f)) {
				// Each line of the URI list is loaded on its own, and trimming also strips a
				// trailing carriage return.
				importTemplate = loadTemplatesFromUris(((String) data).split("\n"));
			} else if (DataFlavor.javaFileListFlavor.match(f)) {
				if (data != null && !(data instanceof List<?>)) {
					System.out.println("DomTreeDnD: expected a List<File> for javaFileListFlavor but got " + data.getClass());
				}

				importTemplate = loadTemplatesFromFiles((List<File>) data);
			} else {
				System.err.println("Unsupported flavor: " + f);
			}
		} catch (UnsupportedFlavorException | IOException e) {
			// Transfer failures are printed and reach the null check below, which returns false.
			e.printStackTrace(System.err);
		}

		if (importTemplate == null) {
			return false;
		}

		// It's just a paste operation
		if (!(support.isDrop())) {
			Object o = tree.getLastSelectedPathComponent();

			if (o instanceof AbstractTemplate) {
				// A paste merges the imported template into the selected one and returns the merge
				// result.
				return Document.merge(importTemplate, (AbstractTemplate) o);
			}

			return false;
		}

		// Subtracting 1 turns the tree child index into a chain position, the same offset
		// canImport uses.
		index = ((JTree.DropLocation) support.getDropLocation()).getChildIndex() - 1;
		n = null;
		Node prev = null;

		// Compute the location of the new Template or LscTemplate (after
		// the dragged one has been deleted)
		n = d.getTemplates();

		// Steps index nodes forward and keeps the last AbstractTemplate passed as prev; prev stays
		// null for a drop at the front. With chain T0, T1, L0 and child index 3, prev ends as T1.
		do {
			if (index <= 0) {
				break;
			}

			if (n instanceof AbstractTemplate) {
				prev = n;
			}
			n = n.getNext();
			index--;
		} while (true);

		if (this.sourceComponent != null && this.sourceComponent == component) {
			if (support.getDropAction() == MOVE) {
				// An internal move relinks the existing template after prev.
				d.getCommandManager().execute(new MoveTemplateCommand(d, prev, importTemplate));
				return true;
			}

			if (support.getDropAction() != COPY) {
				return false;
			}

			try {
				// An internal copy inserts a clone that importInto has first attached to the
				// document.
				AbstractTemplate nt = (AbstractTemplate) importTemplate.clone();
				nt.importInto(d);
				d.getCommandManager().execute(new InsertTemplateCommand(d, prev, nt));
			} catch (CloneNotSupportedException e) {
				e.printStackTrace(System.err);
				return false;
			}
		}
		// Dropped a selection of Templates from copy operation
		else if (TemplateFlavors.dataFlavors.templateFlavor.equals(f) || TemplateFlavors.dataFlavors.templateArrayFlavor.equals(f)) {
			try {
				AbstractTemplate template = (AbstractTemplate) importTemplate.clone();
				template.importInto(d);
				d.getCommandManager().execute(new InsertTemplateCommand(d, prev, template));
			} catch (CloneNotSupportedException e) {
				e.printStackTrace(System.err);
				return false;
			}
		} else if (TemplateFlavors.dataFlavors.xmlFlavor.equals(f) || TemplateFlavors.dataFlavors.xmlTextFlavor.equals(f)
				|| DataFlavor.stringFlavor.equals(f)) {
			Node next;
			// The parsed chain is inserted node by node; next is read before importInto and the
			// insert relink n, and prev advances so the templates keep their order.
			n = importTemplate;
			while (n != null) {
				next = n.getNext();
				if (n instanceof AbstractTemplate) {
					n.importInto(d);
					d.getCommandManager().execute(new InsertTemplateCommand(d, prev, n));
					prev = n;
				}
				n = next;
			}
		} else if (TemplateFlavors.dataFlavors.uriListFlavor.equals(f) || DataFlavor.javaFileListFlavor.equals(f)) {
			Node next;
			// Templates loaded from URIs or files are inserted the same way, in load order.
			n = importTemplate;
			while (n != null) {
				next = n.getNext();
				if (n instanceof AbstractTemplate) {
					n.importInto(d);
					d.getCommandManager().execute(new InsertTemplateCommand(d, prev, n));
					prev = n;
				}
				n = next;
			}
		}

		return true;
	}

	/**
	 * Loads each non-blank URI and concatenates the template chains; a URI that fails to parse or
	 * load is printed and skipped, and the result stays null if no chain was loaded.
	 */
	private static AbstractTemplate loadTemplatesFromUris(String[] uriArray) {
		AbstractTemplate result = null;

		for (String u : uriArray) {
			try {
				if (!u.isBlank()) {
					// Use prototype loader to open the model
					Document d = prototypeLoader.load(new URI(u.trim()));
					result = mergeTemplates(result, d.getTemplates());
				}
			} catch (IllegalArgumentException | URISyntaxException | IOException e) {
				System.err.println(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Works like loadTemplatesFromUris for a list of files; a file that fails to load is printed
	 * and skipped.
	 */
	private static AbstractTemplate loadTemplatesFromFiles(List<File> fileList) {
		AbstractTemplate result = null;

		for (File f : fileList) {
			try {
				Document d = prototypeLoader.load(f.toURI());
				result = mergeTemplates(result, d.getTemplates());
			} catch (IOException e) {
				System.err.println(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Joins two chains under a new parent node: the nodes of first, then of second, are each
	 * inserted after the previous one, so chains A, B and C give A, B, C, and the head is
	 * returned. next is saved before each insert because inserting relinks the node. A null first
	 * returns second unchanged.
	 */
	private static AbstractTemplate mergeTemplates(AbstractTemplate first, AbstractTemplate second) {
		if (first == null) {
			return second;
		}

		Node result = new Node(null);
		Node prev = null;
		for (Node n : new Node[] { first, second }) {
			while (n != null) {
				Node next = n.getNext();
				prev = result.insert(n, prev);
				n = next;
			}
		}

		return (AbstractTemplate) result.getFirst();
	}
}
