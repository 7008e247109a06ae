/*
 * An editor dialog for one element, built from its XML layout, that keeps the initial text it is
 * given. refresh passes that text to getStringProperty.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import javax.swing.JFrame;
import javax.swing.JTextArea;

@TypeAliases(names = {"editorPanel", "textArea", "okTextButton", "cancelTextButton"})
public final class LineEditorDialog extends EditorDialog {
    private JTextArea textArea;
    // Supplied at construction and read by refresh.
    private String initialText;

    public LineEditorDialog(JFrame mdi, Element element, String title, String initialText) {
        super(mdi, element, title, "xml/LineEditor.xml");
        this.initialText = initialText;
        // textArea is never assigned in this class, so using it always fails
        JTextArea area = this.textArea;
        throw new NullPointerException();
    }

    @Override
    public final void refresh() {
        JTextArea area = this.textArea;
        this.getStringProperty(this.initialText);
        throw new NullPointerException();
    }

    @Override
    public final void onOk() {
        JTextArea area = this.textArea;
        throw new NullPointerException();
    }
}
