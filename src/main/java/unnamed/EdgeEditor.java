/*
 * Edits one edge's label properties in a modal dialog and, on OK, writes them back as one batch of
 * commands, each placing its label at an offset from an anchor point computed along the edge's
 * path. The constructor lets the base dialog load the layout and bind the fields, then sets up tab
 * keys, optional autocompletion and fonts, and shows probability instead of guard when the edge
 * leaves a branch point, before refresh fills the fields. getAnchorX computes both anchor
 * coordinates and keeps y for getAnchorY, which consumes it, so the two are meant to be called as
 * a pair.
 */
package unnamed;

import com.talvitec.language.LanguageServer;
import com.talvitec.model.core2.BranchPoint;
import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;

import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Edge editor dialog, allowing the user to edit a single edge.
 * Supports tab navigation within the dialog and, when a language server
 * is available, autocompletion in the expression fields.
 */
@TypeAliases(names = {"editorPanel", "tabs", "selectTextArea", "guardLabel", "guardScrollPane", 
	"guardTextArea", "synchronizationLabel", "synchronizationScrollPane", "synchronizationTextArea",
	"assignmentTextArea", "probabilityLabel", "probabilityScrollPane", "probabilityTextArea", "controllable",
	"comments", "testtab", "testcode", "okTextButton", "cancelTextButton"})
public final class EdgeEditor extends EditorDialog {
	// These components are assigned while the superclass constructor loads the layout; because the
	// fields have no initializers, Java does not overwrite them afterwards, whereas adding "=
	// null" would clear them before the constructor body runs.
	private JTextArea selectTextArea;
	private JTextArea guardTextArea;
	private JLabel guardLabel;
	private JScrollPane guardScrollPane;
	private JTextArea synchronizationTextArea;
	private JLabel synchronizationLabel;
	private JScrollPane synchronizationScrollPane;
	private JTextArea assignmentTextArea;
	private JTextArea comments;
	private JTextArea testcode; 	
	private JPanel testtab;
	private JTabbedPane tabs;
	private JCheckBox controllable;
	private JTextArea probabilityTextArea;
	private JLabel probabilityLabel;
	private JScrollPane probabilityScrollPane;
	// Anchor from the last getAnchorX call; positionComputed is set by getAnchorX and cleared by
	// getAnchorY, so each x/y pair costs one walk of the edge.
	private int labelX = 0;
	private int labelY = 0;
	private boolean positionComputed = false;
	
	/*
	 * Places the labels next to the first segment that is wide enough,
	 * else the first one that is tall enough, else the longest segment.
	 */
	@Override
	protected final int getAnchorX() {

		Edge edge = (Edge) super.element;
		boolean horizontal = false;
		boolean vertical = false;

		// prev and next are the ends of the current segment, walking from the source through the
		// chain of nails via getNext to the target; with no nails there is a single
		// source-to-target segment.
		Node prev, next;
		prev = edge.getSource();
		next = edge.getNails();
		if (next == null) {
			next = edge.getTarget();
		}
		// Three candidate segments are tracked: the first with horizontal extent over 60, the
		// first with vertical extent over 40, and the longest; each starts as the zero-length
		// segment at the source.
		int hang1x = prev.getX();
		int hang1y = prev.getY();
		int hang2x = hang1x;
		int hang2y = hang1y;
		int vang1x = prev.getX();
		int vang1y = prev.getY();
		int vang2x = vang1x;
		int vang2y = vang1y;
		int angp1x = prev.getX();
		int angp1y = prev.getY();
		int angp2x = angp1x;
		int angp2y = angp1y;
		// Squared lengths avoid a square root; if the source and target coincide, no segment beats
		// 0, so the fallback stays at the source point.
		int maxLengthSq = 0;
		while (true) {
			int objx = prev.getX() - next.getX();
			int objy = prev.getY() - next.getY();
			int lengthSq = objx * objx + objy * objy;
			// The !horizontal test keeps the first qualifying segment, not a later, wider one.
			if (Math.abs(objx) > 60 && !horizontal) {
				hang1x = prev.getX();
				hang1y = prev.getY();
				hang2x = next.getX();
				hang2y = next.getY();
				horizontal = true;
			}
			if (Math.abs(objy) > 40 && !vertical) {
				vang1x = prev.getX();
				vang1y = prev.getY();
				vang2x = next.getX();
				vang2y = next.getY();
				vertical = true;
			}
			// Strict > keeps the earlier segment on ties.
			if (lengthSq > maxLengthSq) {
				maxLengthSq = lengthSq;
				angp1x = prev.getX();
				angp1y = prev.getY();
				angp2x = next.getX();
				angp2y = next.getY();
			}
			// The segment ending at the target has already been measured when this check exits the
			// loop.
			prev = next;
			if (next == edge.getTarget()) {
				break;
			}

			if ((next = prev.getNext()) == null) {
				next = edge.getTarget();
			}
		}

		// Example: source (0,0), one nail (10,100), target (200,100): the first segment is only
		// vertical, the second (dx 190) is horizontal, so horizontal wins and the label goes to x
		// = 10 + 18 = 28, y = 100.
		if (horizontal) {
			this.labelX = Math.min(hang1x, hang2x) + 18;
			this.labelY = (hang1y + hang2y) / 2;
		} else if (vertical) {
			this.labelX = (vang1x + vang2x) / 2;
			this.labelY = (vang1y + vang2y) / 2;
		} else {
			// Fallback for short edges: 12 right of the longest segment's leftmost end and 12
			// below its mid height.
			this.labelX = Math.min(angp1x, angp2x) + 12;
			this.labelY = (angp1y + angp2y) / 2 + 12;
		}

		this.positionComputed = true;
		return this.labelX;
	}
	@Override
	protected final int getAnchorY() {

		// computed together with the x position
		if (this.positionComputed == false) {
			// When getAnchorY is called on its own, the walk runs here first.
			this.getAnchorX();
		}
		// Clearing the flag makes the next pair recompute, so a moved edge never gets a stale y.
		this.positionComputed = false;
		return labelY;
	}
	// By the time super returns, the layout file has filled the component fields named in
	// TypeAliases.
	public EdgeEditor(JFrame parent, Element element) {
		super(parent, element, "Edit Edge", "xml/EdgeEditor.xml");
		ColorScheme.getInstance();
		// Tab and Shift-Tab move focus between fields; Ctrl-Tab inserts a tab character.
		enableTabNavigation(selectTextArea);
		enableTabNavigation(guardTextArea);
		enableTabNavigation(synchronizationTextArea);
		enableTabNavigation(assignmentTextArea);
		enableTabNavigation(controllable);
		enableTabNavigation(probabilityTextArea);
		enableTabNavigation(comments);
		enableTabNavigation(testcode);
		
		// Autocompletion is bound only when a language server instance is initialized; each string
		// names the property the field edits.
		LanguageServer.initializedInstance().ifPresent(ui -> {
			bindTextComponent(selectTextArea, "select");
			bindTextComponent(guardTextArea, "guard");
			bindTextComponent(synchronizationTextArea, "synchronisation");
			bindTextComponent(assignmentTextArea, "assignment");
			bindTextComponent(probabilityTextArea, "probability");
		});

		{
			Font font = DocumentPrototype.codeFontScaled;
			selectTextArea.setFont(font);
			guardTextArea.setFont(font);
			synchronizationTextArea.setFont(font);
			assignmentTextArea.setFont(font);
			probabilityTextArea.setText(getStringProperty("probability"));
			probabilityTextArea.setFont(font);
			this.comments.setFont(font);
			this.testcode.setFont(font);
			// Edges leaving a branch point hide the guard row and show the probability row.
			if( ((Edge) element).getSource() instanceof BranchPoint)
			{
				guardLabel.setVisible(false);
				guardScrollPane.setVisible(false);
				guardTextArea.setVisible(false);
				probabilityLabel.setVisible(true);
				probabilityScrollPane.setVisible(true);
				probabilityTextArea.setVisible(true);
			}
		}

		// refresh fills the fields before pack, so the dialog is sized to the loaded text and pack
		// records that height as the preferred one.
		refresh();
		pack();
		setLocationRelativeTo(parent);
	}

	@Override
	public final void refresh() {
		// Reloads every field from the element; missing properties show as empty text.
		selectTextArea.setText(getStringProperty("select"));
		guardTextArea.setText(getStringProperty("guard"));
		synchronizationTextArea.setText(getStringProperty("synchronisation"));
		assignmentTextArea.setText(getStringProperty("assignment"));
		// The checkbox mirrors the controllable flag rather than a string property.
		controllable.setSelected(super.element.hasFlag("controllable"));
		this.comments.setText(getStringProperty("comments"));
		this.testcode.setText(getStringProperty("testcode"));
		
		// Probability is reloaded only for branch-point edges.
		if( ((Edge) super.element).getSource() instanceof BranchPoint)
		{
			probabilityTextArea.setText(getStringProperty("probability"));
		}
	}

	@Override
	public final void onOk() {
		// When this system property is set to any value, the batch writes controllable but no
		// probability.
		if (System.getProperty("talvitec.tiga") != null) {
			// Labels stack around the anchor in steps of LEVEL: select -3, guard -2,
			// synchronisation -1, assignment 0, comments floor(1.5 LEVEL); testcode and
			// controllable carry no position, and all text is trimmed.
			super.element.getTemplate().getCommandManager().execute(new Command[] {
					createPositionCommand("select", this.selectTextArea.getText().trim(), 0, -3 *
							com.talvitec.model.core2.CommonConstants.LEVEL), createPositionCommand(
							"guard", this.guardTextArea.getText().trim(), 0, -2 *
									com.talvitec.model.core2.CommonConstants.LEVEL),
					createPositionCommand("synchronisation", this.synchronizationTextArea.getText()
							.trim(), 0, -1 * com.talvitec.model.core2.CommonConstants.LEVEL),
					createPositionCommand("assignment", this.assignmentTextArea.getText().trim(), 0,
							0),
					createPositionCommand("comments", this.comments.getText().trim(), 0, (int) Math
							.floor(1.5 * com.talvitec.model.core2.CommonConstants.LEVEL)),
					createSetPropertyCommand("testcode", this.testcode.getText().trim()),
					createSetPropertyCommand("controllable", Boolean.valueOf(this.controllable.isSelected())) });
		} else {
			// Branch-point edges: select moves to -2, probability takes row +1, comments drop to
			// floor(2.5 LEVEL), guard and assignment both use offset 0, and controllable is not
			// written.
			if( ((Edge) super.element).getSource() instanceof BranchPoint)
			{
				super.element.getTemplate().getCommandManager().execute(new Command[] {
						createPositionCommand("select", this.selectTextArea.getText().trim(), 0, -2 *
								com.talvitec.model.core2.CommonConstants.LEVEL), createPositionCommand(
								"guard", this.guardTextArea.getText().trim(), 0, 0),
						createPositionCommand("synchronisation", this.synchronizationTextArea.getText().trim(), 0, -1 * com.talvitec.model.core2.CommonConstants.LEVEL),
						createPositionCommand("assignment", this.assignmentTextArea.getText().trim(), 0, 0),
						createPositionCommand("probability", this.probabilityTextArea.getText().trim(),
								0, 1 * com.talvitec.model.core2.CommonConstants.LEVEL),
						createPositionCommand("comments", this.comments.getText().trim(), 0, (int) Math
								.floor(2.5 * com.talvitec.model.core2.CommonConstants.LEVEL)),
								createSetPropertyCommand("testcode", this.testcode.getText().trim()) });
			}
			else
			{
				// Other edges use the same rows as the first branch, with probability at offset 0
				// and controllable written.
				super.element.getTemplate().getCommandManager().execute(new Command[] {
						createPositionCommand("select", this.selectTextArea.getText().trim(), 0, -3 *
								com.talvitec.model.core2.CommonConstants.LEVEL), createPositionCommand(
								"guard", this.guardTextArea.getText().trim(), 0, -2 *
										com.talvitec.model.core2.CommonConstants.LEVEL),
						createPositionCommand("synchronisation", this.synchronizationTextArea.getText()
								.trim(), 0, -1 * com.talvitec.model.core2.CommonConstants.LEVEL),
						createPositionCommand("assignment", this.assignmentTextArea.getText().trim(), 0,
								0),
						createPositionCommand("probability", this.probabilityTextArea.getText().trim(),
								0, 0),
						createSetPropertyCommand("controllable", Boolean.valueOf(this.controllable.isSelected())),
						createPositionCommand("comments", this.comments.getText().trim(), 0, (int) Math
								.floor(1.5 * com.talvitec.model.core2.CommonConstants.LEVEL)),
								createSetPropertyCommand("testcode", this.testcode.getText().trim()) });
			}
			
		}

	}

}
