package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.InsertTemplateCommand;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Template;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class NewTemplateAction extends AbstractAction
{
    /** Instantiates a new action handler to create new templates.
     * @param window the main window */
    NewTemplateAction(MainWindow window)
    {
        this.window = window;
    }

    /** Implements the action handler.
     * Creates a template with one initial location and inserts it. */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        ProcessTemplateEditor editor
            = window.editorTab;
        // Derived from "Template" so that it does not clash with existing template names.
        String name
            = editor.uniqueTemplateName("Template");
        Document document
            = editor.getDocument();
        Template template
            = document.createTemplate();
            Location loc
            = template.createLocation();
        // Every new template starts with one initial location at the origin.
        loc.setProperty("init", Boolean.TRUE);
        loc.setProperty("x", 0);
        loc.setProperty("y", 0);
        template.insert(loc, null);
        template.setProperty("name", name);
        // Inserted through the document's command manager rather than directly, with the editor's
        // current template passed along.
        InsertTemplateCommand insert =
            new InsertTemplateCommand(document, editor.getCurrentTemplate(), template);
        document.getCommandManager().execute(insert);
        // Selected only after execution, once the template is part of the document.
        editor.selectionHolder.setValue(template);
    }
    
    private MainWindow window;
}
