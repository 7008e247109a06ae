/*
 * Edits a location element in a tabbed dialog loaded from XML. The constructor sets up tab
 * navigation in the text areas and binds the invariant and exponential-rate areas to the language
 * server when one is initialized. It then applies the scaled code font, links the urgent and
 * committed boxes, and fills the controls with refresh before packing and placing the window over
 * the parent frame. onOk trims the entered text and submits every change as one array of commands
 * to the template's command manager.
 */
package unnamed;

import com.talvitec.language.LanguageServer;
import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.CommonConstants;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.SetInitialLocationCommand;

import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

@TypeAliases(names = {"editorPanel", "tabs", "nameControl", "invariantControl", "exponentialRateControl", "initialCheckbox", "urgentCheckbox", "commitCheckbox", "comments", "testtab", "testcodeEnter", "testcodeExit", "okTextButton", "cancelTextButton"})
public final class LocationEditorDialog extends EditorDialog {
    private JTextField nameControl;
    private JTextArea invariantControl;
    private JTextArea exponentialRateControl;
    private JCheckBox initialCheckbox;
    private JCheckBox urgentCheckbox;
    private JCheckBox commitCheckbox;
    private JTextArea comments;
    private JTextArea testcodeEnter;
    private JTextArea testcodeExit;
    private JPanel testtab;
    private JTabbedPane tabs;

    public LocationEditorDialog(JFrame mdi, Element element) {
        // "Edit" goes in the third superclass argument, the slot that LineEditorDialog fills with
        // its title.
        this(mdi, element, "Edit");
    }

    private LocationEditorDialog(JFrame mdi, Element element, String startTab) {
        super(mdi, element, startTab, "xml/LocationEditor.xml");

        this.enableTabNavigation(this.invariantControl);
        this.enableTabNavigation(this.exponentialRateControl);
        this.enableTabNavigation(this.comments);
        this.enableTabNavigation(this.testcodeEnter);
        this.enableTabNavigation(this.testcodeExit);

        // Without an initialized language server, these two areas get no binding.
        if (LanguageServer.initializedInstance().isPresent()) {
            this.bindTextComponent(this.invariantControl, "invariant");
            this.bindTextComponent(this.exponentialRateControl, "exponentialrate");
        }

        Font font = DocumentPrototype.codeFontScaled;
        this.nameControl.setFont(font);
        this.invariantControl.setFont(font);
        this.exponentialRateControl.setFont(font);
        this.comments.setFont(font);
        this.testcodeEnter.setFont(font);
        this.testcodeExit.setFont(font);

        // urgent and committed exclude each other
        this.urgentCheckbox.addItemListener(e -> {
            // Each listener acts only on selection. The setSelected(false) it triggers fires the
            // other listener with a deselected box, which does nothing, so the two cannot loop.
            if (this.urgentCheckbox.isSelected()) {
                this.commitCheckbox.setSelected(false);
            }

        });
        this.commitCheckbox.addItemListener(e -> {
            if (this.commitCheckbox.isSelected()) {
                this.urgentCheckbox.setSelected(false);
            }

        });
        // The listeners are registered first, so refresh goes through them. An element flagged
        // both urgent and committed shows only committed, because checking committed after urgent
        // unchecks urgent.
        this.refresh();
        this.pack();
        this.setLocationRelativeTo(mdi);
    }

    @Override
    public final void refresh() {
        this.nameControl.setText(this.getStringProperty("name"));
        this.invariantControl.setText(this.getStringProperty("invariant"));
        this.exponentialRateControl.setText(this.getStringProperty("exponentialrate"));
        this.comments.setText(this.getStringProperty("comments"));
        // The checkboxes show element flags, while the text controls show string properties.
        this.initialCheckbox.setSelected(this.element.hasFlag("init"));
        this.urgentCheckbox.setSelected(this.element.hasFlag("urgent"));
        this.commitCheckbox.setSelected(this.element.hasFlag("committed"));
        this.testcodeEnter.setText(this.getStringProperty("testcodeEnter"));
        this.testcodeExit.setText(this.getStringProperty("testcodeExit"));
    }

    @Override
    public final void onOk() {
        // Sends all edits in one execute call. Name, invariant, exponential rate and comments go
        // through createPositionCommand with -10 and a multiple of LEVEL in integer arithmetic.
        // For LEVEL 10 these are -20, 10, 20 and 35, and for LEVEL 5 the comments value truncates
        // to 17. Urgent and committed are stored as Boolean values, and the test code as plain
        // trimmed strings.
        this.element.getTemplate().getCommandManager().execute(new Command[]{this.createPositionCommand("name", this.nameControl.getText().trim(), -10, -(2 * CommonConstants.LEVEL)), this.createPositionCommand("invariant", this.invariantControl.getText().trim(), -10, CommonConstants.LEVEL), this.createPositionCommand("exponentialrate", this.exponentialRateControl.getText().trim(), -10, 2 * CommonConstants.LEVEL), new SetInitialLocationCommand(this.element, this.initialCheckbox.isSelected()), this.createSetPropertyCommand("urgent", Boolean.valueOf(this.urgentCheckbox.isSelected())), this.createSetPropertyCommand("committed", Boolean.valueOf(this.commitCheckbox.isSelected())), this.createPositionCommand("comments", this.comments.getText().trim(), -10, 7 * CommonConstants.LEVEL / 2), this.createSetPropertyCommand("testcodeEnter", this.testcodeEnter.getText().trim()), this.createSetPropertyCommand("testcodeExit", this.testcodeExit.getText().trim())});
    }
}
