/*
 * Exports the panel's template through its view, which must be an EditorCanvas, passing the
 * document's "#file" property value, the global display options and the panel's translator.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

final class ExportProcessAction extends AbstractAction {

    private AbstractProcessPanel panel;

    ExportProcessAction(AbstractProcessPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        File file = (File) panel.template.getDocument().getPropertyValue("#file");
        ((EditorCanvas) panel.view).exportTemplate(file, Main.displayOptions, panel.translator);
    }
}
