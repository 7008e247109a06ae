/*
 * Tool that places a prechart, or offers to remove the one the canvas already has. On a single
 * click, an existing prechart triggers a confirmation dialog; on OK it is removed, the selection
 * is cleared and the tool ends, and in no case is a new prechart created. Otherwise a prechart
 * holding every instance line on the canvas is created at the clicked y and opened as an
 * InsertNodeCommand. Dragging then moves it vertically, and release commits it, clears the
 * selection and ends the tool.
 */
package unnamed;

import com.talvitec.model.core2.InsertNodeCommand;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.RemoveElementCommand;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.core2.lsc.Prechart;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JOptionPane;

public final class PrechartTool extends AbstractTool {

	private LscEditorHandler editor;

	public PrechartTool(LscEditorHandler editorPanel) {
		super(editorPanel);
		editor = editorPanel;

	}

	@Override
    public final void onClick(MouseEvent e, Point2D p) {
        // Only single clicks act; double clicks are ignored.
        if (e.getClickCount() == 1) {

            // Scans every canvas index for a prechart.
            int no_of_selected = editor.canvas.elements.count;
            int pre_id = -1;
            for (int i=0;i<no_of_selected;i++){
                if (editor.canvas.getElementType(i).equals(LscElementKind.PRECHART)){
                    pre_id = i;
                    break;
                }
            }

            if(pre_id>=0){
                int option = JOptionPane.showConfirmDialog(
                    editor.getParent(),
                    EditorPanel2.editorBundle.getString("rpo_message"),
                    EditorPanel2.editorBundle.getString("rpo_title"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE
                    );
                boolean answer;
                // Only OK confirms; Cancel and closing the dialog, which returns CLOSED_OPTION,
                // both give false.
                switch(option) {
                    case JOptionPane.OK_OPTION:
                        answer=true;
                        break;
                    default:
                        answer=false;
                        break;
                }
                
                if (answer){
                    RemoveElementCommand command = new RemoveElementCommand((Node)editor.canvas.getElementObject(pre_id));
                    editor.template.getCommandManager().execute(command);
                    editor.selectionModel.clear();
                    editor.endCurrentTool();
                }
                // This return runs whether or not the user confirmed, so a click never replaces an
                // existing prechart.
                return;
            }

            double y = p.getY();
            if (editor.viewOptions.snapToGrid) {
                y = editor.snapCoordinate(y);
            }
            Prechart l = ((LscTemplate)editor.template).createPrechart();
            int count = 0;
            // Every instance line on the canvas is added, whether or not it is selected.
            for (int i=0;i<no_of_selected;i++){
                if (editor.canvas.getElementObject(i) instanceof InstanceLine){
                    count++;
                    l.add((InstanceLine)editor.canvas.getElementObject(i));
                }
            }
            // With no instance lines, no transaction is opened, so the later drag and release do
            // nothing.
            if (count==0){
                return; //no lifelines selected, prechart not needed
            }
            l.setProperty("y", (int)y);

            // The prechart is inserted into the template itself with a null insert point.
            super.transaction = new InsertNodeCommand(editor.template.getCommandManager(), editor.template, null, l);
            editor.selectionModel.setSelected(editor.canvas.indexOf(l, LscElementKind.PRECHART), true);
            // A prechart that ends up holding no instances is cancelled at once, and the
            // transaction is cleared.
            if (l.getInstances().isEmpty())  {
                super.transaction.cancel();
                super.transaction = null;
            }
        }
    }

    @Override
    public final void onDrag(MouseEvent e, Point2D p) {
        if (super.transaction != null) {
            double y = p.getY();
            if (editor.viewOptions.snapToGrid) {
                y = editor.snapCoordinate(y);
            }

            // 0 is passed as the first argument and the snapped y as the second, so only the
            // vertical position comes from the pointer.
            super.transaction.move(0, (int)y);
        }
    }

    @Override
    public final void onRelease(MouseEvent e, Point2D p) {
        // Release always commits an open prechart and then ends the tool.
        if (super.transaction != null) {
            super.transaction.commit();
            super.transaction = null;            
            editor.selectionModel.clear();
            editor.endCurrentTool();
        }
    }

	@Override
	public final String getToolName() {
		return "select-prechart-tool";
	}
}
