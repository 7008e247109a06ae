/*
 * Lays out one row per option in the dialog that OptionMenuVisitor builds for an option set: a
 * right-aligned label, an editor from the owner, and a reset button. Editors write into the shared
 * SettingsChangeTransaction, so nothing reaches the settings before the dialog is confirmed. The
 * label's changed icon is updated by listeners from EngineSettingsMenu. Nested option sets are
 * flattened into the same panel, and boolean options throw UnsupportedOperationException.
 */
package unnamed;

import com.talvitec.engine.BooleanOption;
import com.talvitec.engine.Choice;
import com.talvitec.engine.ChoiceOption;
import com.talvitec.engine.DecimalOption;
import com.talvitec.engine.IntegerOption;
import com.talvitec.engine.OptionSet;
import com.talvitec.engine.OptionVisitor;
import com.talvitec.model.core2.SettingsChangeTransaction;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

final class ParameterPanelVisitor implements OptionVisitor {

    private EngineSettingsMenu owner;
    private GridBagLayout layout;
    private GridBagConstraints labelConstraints;
    private JPanel panel;
    private SettingsChangeTransaction transaction;
    private GridBagConstraints fieldConstraints;
    private GridBagConstraints buttonConstraints;

    ParameterPanelVisitor(EngineSettingsMenu owner, GridBagLayout layout, GridBagConstraints labelConstraints, JPanel panel, SettingsChangeTransaction transaction, GridBagConstraints fieldConstraints, GridBagConstraints buttonConstraints) {
        this.owner = owner;
        this.layout = layout;
        this.labelConstraints = labelConstraints;
        this.panel = panel;
        this.transaction = transaction;
        this.fieldConstraints = fieldConstraints;
        this.buttonConstraints = buttonConstraints;
    }

    public final void visit(final BooleanOption option) {
        throw new UnsupportedOperationException("Parameter panel does not implement boolean option");
    }

    public final void visit(final ChoiceOption option) {
        final JLabel choiceLabel = new JLabel(option.getDisplay());
        // The initial icon reflects the live settings; later updates reflect the transaction.
        if (option.isSet(owner.settings)) {
            choiceLabel.setIcon(EngineSettingsMenu.changedIcon);
        }
        // The text sits left of the icon and the label is right-aligned, so labels line up against
        // their editors.
        choiceLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        choiceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // setConstraints stores a copy, so the same constraint objects can be reused for every
        // row.
        layout.setConstraints(choiceLabel, labelConstraints);
        Dimension preferredSize = choiceLabel.getPreferredSize();
        // Widens the label by 8 pixels as a gap before the editor, for example from 120 to 128;
        // the width already includes any icon.
        preferredSize.width += 8;
        choiceLabel.setPreferredSize(preferredSize);
        panel.add(choiceLabel);

        final JComboBox<Choice> choiceComboBox = owner.createChoiceComboBox(option, transaction);
        // Adds icon tracking on top of the owner's listener, which writes the selection into the
        // transaction.
        choiceComboBox.addItemListener(EngineSettingsMenu.createChoiceIconListener(option, choiceLabel, transaction));
        layout.setConstraints(choiceComboBox, fieldConstraints);
        panel.add(choiceComboBox);
        // Links the label to the combo box for accessibility and mnemonics.
        choiceLabel.setLabelFor(choiceComboBox);

        final JButton resetButton = EngineSettingsMenu.createChoiceResetButton(option, choiceLabel, choiceComboBox, transaction);
        layout.setConstraints(resetButton, buttonConstraints);
        panel.add(resetButton);
    }

    public final void visit(final IntegerOption option) {
        JLabel integerLabel = new JLabel(option.getDisplay());
        if (option.isSet(owner.settings)) {
            integerLabel.setIcon(EngineSettingsMenu.changedIcon);
        }
        integerLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        integerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        layout.setConstraints(integerLabel, labelConstraints);
        Dimension preferredSize = integerLabel.getPreferredSize();
        preferredSize.width += 8;
        integerLabel.setPreferredSize(preferredSize);
        panel.add(integerLabel);

        final JFormattedTextField integerField = owner.createIntegerField(option, transaction);
        // Updates the icon whenever the committed value changes, including when the reset button
        // sets the default.
        integerField.addPropertyChangeListener("value", EngineSettingsMenu.createValueChangeListener(option, integerLabel, integerField));
        layout.setConstraints(integerField, fieldConstraints);
        panel.add(integerField);
        integerLabel.setLabelFor(integerField);

        // The reset button sets the field to the default and then clears the option in the
        // transaction.
        JButton resetButton = EngineSettingsMenu.createResetButton(option, integerField, transaction);
        layout.setConstraints(resetButton, buttonConstraints);
        panel.add(resetButton);
    }

    public final void visit(final DecimalOption option) {
        JLabel decimalLabel = new JLabel(option.getDisplay());
        if (option.isSet(owner.settings)) {
            decimalLabel.setIcon(EngineSettingsMenu.changedIcon);
        }
        decimalLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        decimalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        layout.setConstraints(decimalLabel, labelConstraints);
        Dimension preferredSize = decimalLabel.getPreferredSize();
        preferredSize.width += 8;
        decimalLabel.setPreferredSize(preferredSize);
        panel.add(decimalLabel);

        final JFormattedTextField decimalField = owner.createDecimalField(option, transaction);
        // Same icon tracking as for integer fields, comparing Double values with the default.
        decimalField.addPropertyChangeListener("value", EngineSettingsMenu.createValueChangeListener(option, decimalLabel, decimalField));
        layout.setConstraints(decimalField, fieldConstraints);
        panel.add(decimalField);
        decimalLabel.setLabelFor(decimalField);

        JButton resetButton = EngineSettingsMenu.createResetButton(option, decimalField, transaction);
        layout.setConstraints(resetButton, buttonConstraints);
        panel.add(resetButton);
    }

    public final void visit(final OptionSet option) {
        // The child options are visited with this same visitor, so their rows join the current
        // panel.
        option.optionsAccept(this);
    }
}
