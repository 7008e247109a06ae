/*
 * Menu action that adds a new LSC template to the editor's document. It builds the template with a
 * length of 210 and one instance line at the origin, names it with a unique name, inserts it by
 * running an InsertTemplateCommand on the document's command manager, and then selects it.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.InsertTemplateCommand;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.LscTemplate;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//------------------------------------------------------------------------
// Create a new LscTemplate in editor
//
final class NewLscTemplateAction extends AbstractAction {
    private MainWindow window;

    NewLscTemplateAction(MainWindow mainWindow) {
        window = mainWindow;
    }

    final public void actionPerformed(ActionEvent e) {
        ProcessTemplateEditor editor = window.editorTab;
        String name = editor.uniqueTemplateName("LscTemplate");
        Document doc = editor.getDocument();
        LscTemplate lsc = doc.createLscTemplate();
        lsc.setProperty("length", new Integer(210));
        InstanceLine line = lsc.createInstanceLine();
        line.setProperty("x", new Integer(0));
        line.setProperty("y", new Integer(0));
        lsc.insert(line, null);
        lsc.setProperty("name", name);
        // The length, the instance line and the name are all set before the command runs, so the
        // template enters the document already complete.
        doc.getCommandManager().execute(new InsertTemplateCommand(doc, editor.getCurrentTemplate(), lsc));
        editor.selectionHolder.setValue(lsc);
    }
}
