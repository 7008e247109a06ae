/*
 * Dialog that edits one string property of an element in a code-font text area. On OK it writes
 * the trimmed text back through the template's command manager.
 */
package unnamed;

import com.talvitec.language.LanguageServer;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.SetPropertyCommand;

import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JTextArea;

 @TypeAliases(names = {"editorPanel", "textArea", "okTextButton", "cancelTextButton"})
public final class MultiLineEditor extends EditorDialog {
	private JTextArea textArea;
    private String propertyName;

	public MultiLineEditor(JFrame parent, Element element, String title, String propertyName){
		super(parent, element, title, "xml/MultiLineEditor.xml");
		this.propertyName = propertyName;
		// textArea is not assigned in this class, so it must already be set when super(...)
		// returns; autocompletion is bound to it only with an initialized language server.
		if(LanguageServer.initializedInstance().isPresent()){
			this.bindTextComponent(this.textArea, propertyName);
		}

		Font codeFont = DocumentPrototype.codeFontScaled;
		this.refresh();
		this.textArea.setFont(codeFont);
		this.textArea.setBackground(ColorScheme.getInstance().gridColor);
		this.pack();
		this.setLocationRelativeTo(parent);
	}

	public final void refresh() {
		String value = this.getStringProperty(this.propertyName);
		this.textArea.setText(value);
	}

	public final void onOk(){
		String text = this.textArea.getText().trim();
		SetPropertyCommand command;
		// Whitespace-only text clears the property with null rather than storing it; "  x " is
		// stored as "x".
		if(text.isEmpty()){
			command = new SetPropertyCommand(super.element, this.propertyName, (String)null);
		} else{
			command = new SetPropertyCommand(super.element, this.propertyName, text);
		}

        super.element.getTemplate().getCommandManager().execute(command);
	}
}
