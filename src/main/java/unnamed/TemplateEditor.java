/*
 * Sets up a template canvas whose renderers are chosen by element kind, and handles three jobs on
 * it. It shows or hides label kinds, picks an editing tool from what lies under a point, and
 * merges a dragged or pasted template into the current one. Tools are swapped through toolHolder
 * after the old one is cancelled. An import selects the elements the merge appended.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Template;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.TransferHandler;

public final class TemplateEditor extends EditorPanel2 {
	private final EditorWheelZoomInAction model;
	private final EditorWheelZoomOutAction controller;

	public TemplateEditor(EditorWheelZoomInAction model, EditorWheelZoomOutAction controller) {
		this.model = model;
		this.controller = controller;
		// The map is complete before the panel is built from it, and canvas is assigned before
		// setupCanvas is called. Each text label renderer reads one property of the "#location" or
		// "#edge" element.
		Map<ElementKind, LabelPainter> hashMap;
		(hashMap = new HashMap<>()).put(ElementKind.LOCATION, new LocationRenderer(12, ElementKind.INVARIANT, ElementKind.STATENAME, ElementKind.EXPONENTIALRATE, ElementKind.COMMENTS));
		hashMap.put(ElementKind.STATENAME, new PropertyLabelRenderer(super.viewOptions, 10, "#location", "name"));
		hashMap.put(ElementKind.INVARIANT, new PropertyLabelRenderer(super.viewOptions, 10, "#location", "invariant"));
		hashMap.put(ElementKind.EXPONENTIALRATE, new PropertyLabelRenderer(super.viewOptions, 10, "#location", "exponentialrate"));
		hashMap.put(ElementKind.TRANSITION, new EdgeRenderer(6, ElementKind.SYNC, ElementKind.SELECT, ElementKind.GUARD, ElementKind.ASSIGNMENT, ElementKind.PROBABILITY, ElementKind.COMMENTS, ElementKind.NAIL));
		hashMap.put(ElementKind.SELECT, new PropertyLabelRenderer(super.viewOptions, 10, "#edge", "select"));
		hashMap.put(ElementKind.GUARD, new PropertyLabelRenderer(super.viewOptions, 10, "#edge", "guard"));
		hashMap.put(ElementKind.ASSIGNMENT, new PropertyLabelRenderer(super.viewOptions, 10, "#edge", "assignment"));
		hashMap.put(ElementKind.SYNC, new PropertyLabelRenderer(super.viewOptions, 10, "#edge", "synchronisation"));
		hashMap.put(ElementKind.PROBABILITY, new PropertyLabelRenderer(super.viewOptions, 10, "#edge", "probability"));
		hashMap.put(ElementKind.NAIL, new NailRenderer());
		hashMap.put(ElementKind.START, new EdgeEndpointProvider());
		hashMap.put(ElementKind.END, new EdgeEndpointResolver());
		hashMap.put(ElementKind.BRANCH_POINT, new BranchPointRenderer());
		hashMap.put(ElementKind.COMMENTS, new CommentRenderer(super.viewOptions));
		super.canvas = new TemplateEditorPanel(this, hashMap, super.viewOptions, this.model, this.controller);
		super.setupCanvas();
	}

	/**
	 * Shows or hides one kind of label by setting its viewOptions flag and toggling that kind on
	 * the canvas by ordinal. Any string other than the eight listed types changes nothing.
	 */
	public final void setActiveTool(String labelType, boolean visible) {
		ElementKind kind;
		if (labelType.equals("guard")) {
			kind = ElementKind.GUARD;
			super.viewOptions.showGuardLabels = visible;
		} else if (labelType.equals("select")) {
			kind = ElementKind.SELECT;
			super.viewOptions.showSelectionLabels = visible;
		} else if (labelType.equals("assign")) {
			kind = ElementKind.ASSIGNMENT;
			super.viewOptions.showUpdateLabels = visible;
		} else if (labelType.equals("sync")) {
			kind = ElementKind.SYNC;
			super.viewOptions.showSyncLabels = visible;
		} else if (labelType.equals("invariant")) {
			kind = ElementKind.INVARIANT;
			super.viewOptions.showInvariantLabels = visible;
		} else if (labelType.equals("exponentialrate")) {
			kind = ElementKind.EXPONENTIALRATE;
			super.viewOptions.showExponentialRateLabels = visible;
		} else if (labelType.equals("probability")) {
			kind = ElementKind.PROBABILITY;
			super.viewOptions.showProbabilityLabels = visible;
		} else {
			if (!labelType.equals("comments")) {
				return;
			}

			kind = ElementKind.COMMENTS;
			super.viewOptions.showCommentsLabels = visible;
		}

		super.canvas.setTypeEnabled(kind.ordinal(), visible);
	}

	/**
	 * The first call saves the current tool name and pending flag, and later calls keep them.
	 * Empty space picks the location tool, a location or branch point the transition tool, a
	 * transition the nail tool, and any other element the select tool.
	 */
	protected final void startToolAt(Point2D point) {
		if (super.pendingToolName == null) {
			super.pendingToolName = this.getCurrentToolName();
			super.pendingToolFlag = this.isSelectionPending();
		}

		int index;
		if ((index = super.canvas.findElementAt(point.getX(), point.getY())) == -1) {
			this.activateTool("select-location-tool", false);
		} else {
			switch((ElementKind)ElementKind.class.cast(super.canvas.getElementType(index))) {
				case LOCATION:
				case BRANCH_POINT:
					this.activateTool("select-transition-tool", false);
					return;
				case TRANSITION:
					this.activateTool("select-nail-tool", false);
					return;
				default:
					this.activateTool("select-select-tool", false);
			}
		}
	}

	/**
	 * An unknown name leaves the cancelled tool in place, and clearSelection runs on whichever
	 * tool is current afterwards.
	 */
	public final void activateTool(String toolName, boolean selectionPending) {
		this.setSelectionPending(selectionPending);
		if (super.toolHolder.value != null) {
			this.getCurrentTool().cancel();
		}

		if ("select-select-tool".equals(toolName)) {
			super.toolHolder.setValue(new SelectTool(this));
		} else if ("select-nail-tool".equals(toolName)) {
			super.toolHolder.setValue(new NailTool(this));
		} else if ("select-transition-tool".equals(toolName)) {
			super.toolHolder.setValue(new SelectTransitionTool(this));
		} else if ("select-location-tool".equals(toolName)) {
			super.toolHolder.setValue(new LocationTool(this));
		} else if ("select-branching-point-tool".equals(toolName)) {
			super.toolHolder.setValue(new BranchPointTool(this));
		}

		this.getCurrentTool().clearSelection();
	}

	private static DataFlavor getSupportedFlavor(TransferHandler.TransferSupport support) {
		if (support.isDataFlavorSupported(TemplateExporter.dataFlavors.templateFlavor)) {
			return TemplateExporter.dataFlavors.templateFlavor;
		}

		return null;
	}

	public final boolean canImport(TransferHandler.TransferSupport support) {
		support.getDataFlavors();
		return getSupportedFlavor(support) != null ? true : false;
	}

	public final boolean importData(TransferHandler.TransferSupport support) {
		DataFlavor flavor = getSupportedFlavor(support);
		// DataFlavor.match is false for null, so an unsupported transfer returns false.
		if (TemplateExporter.dataFlavors.templateFlavor.match(flavor)) {
			try {
				// Cloned, so the merge works on a copy rather than on the transferred object.
				Template template = (Template)((Template)support.getTransferable().getTransferData(flavor)).clone();
				// New elements are taken to follow the existing ones. For example, with 10
				// elements before and 13 after, indices 10, 11 and 12 are selected; nothing
				// changes when merge returns false.
				int index = super.canvas.elements.count;
				boolean merged = Document.merge(template, super.template);
				int count = super.canvas.elements.count;
				if (merged) {
					super.selectionModel.clear();

					// select everything the merge added
					for(; index < count; ++index) {
						super.selectionModel.setSelected(index, true);
					}
				}

				return merged;
			} catch (CloneNotSupportedException e) {
				e.printStackTrace(System.err);
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace(System.err);
			} catch (IOException e) {
				e.printStackTrace(System.err);
			}

			return false;
		} else {
			return false;
		}
	}
}
