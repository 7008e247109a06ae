/*
 * Mouse listener that opens the documentation page in the system browser on any click of the
 * component it is attached to.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DocumentationMouseListener extends MouseAdapter {
    @Override
    public final void mouseClicked(MouseEvent ev) {
        Main.openBrowser("https://docs.example/preview-build/");
    }
}
