/*
 * Fills the owner's popup menu from the option tree: booleans become check box items, choices
 * become submenus with a reset item, and option sets become items that open a dialog. Boolean and
 * choice entries write into the owner's current settings and then call storeSettings. The dialog
 * collects its edits in a SettingsChangeTransaction filled by ParameterPanelVisitor and executes
 * it only on confirmation. Integer and decimal options throw UnsupportedOperationException when
 * visited here; they are edited only through option-set dialogs.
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

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;

final class OptionMenuVisitor implements OptionVisitor {

    private EngineSettingsMenu owner;

    OptionMenuVisitor(EngineSettingsMenu owner) {
        this.owner = owner;
    }

    public final void visit(final BooleanOption option) {
        final JCheckBoxMenuItem item;
        item = new JCheckBoxMenuItem(option.getDisplay());
        item.setActionCommand(option.getName());
        // The settings must hold a non-null Boolean for this option, or unboxing fails.
        item.setSelected((Boolean) owner.settings.getValue(option));
        item.addActionListener(e -> {
            boolean value = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            owner.settings.setValue(option, value);
            owner.storeSettings();
        });
        owner.popupMenu.add(item);
    }

    public final void visit(final ChoiceOption option) {
        final JMenu subMenu = new JMenu(option.getDisplay());
        // The submenu carries the changed icon when isSet reports a value for this option in the
        // current settings.
        if (option.isSet(owner.settings)) {
            subMenu.setIcon(EngineSettingsMenu.changedIcon);
        }
        final ButtonGroup buttongroup = new ButtonGroup();
        for (final Choice choice : option.getChoices()) {
            final JMenuItem item;
            // With flat icons, plain items are used and the chosen one is marked by the changed
            // icon instead of a radio selection.
            if (ThemeManager.isFlatIcons()) {
                item = new JMenuItem(choice.getDisplay());
            } else {
                item = new JRadioButtonMenuItem(choice.getDisplay());
            }
            item.setActionCommand(choice.getValue());
            subMenu.add(item);
            // The group makes the radio items exclusive, so only the chosen one shows as selected.
            buttongroup.add(item);
            item.addActionListener(e -> {
                owner.settings.setValue(option, choice);
                owner.storeSettings();
            });
            if (choice.equals(owner.settings.getValue(option))) {
                if (ThemeManager.isFlatIcons()) {
                    item.setIcon(EngineSettingsMenu.changedIcon);
                } else {
                    item.setSelected(true);
                }
            }
        }
        // The reset item goes last, below every choice.
        subMenu.add(owner.createResetOptionItem(option));
        owner.popupMenu.add(subMenu);
    }

    public final void visit(final IntegerOption option) {
        throw new UnsupportedOperationException("Integer option is not supported as menu item.");
    }

    public final void visit(final DecimalOption option) {
        throw new UnsupportedOperationException("Decimal option is not supported as menu item.");
    }

    public final void visit(final OptionSet option) {
        final JMenuItem item = new JMenuItem(option.getDisplay());
        if (option.isSet(owner.settings)) {
            item.setIcon(EngineSettingsMenu.changedIcon);
        }
        item.setActionCommand(option.getName());
        item.addActionListener(e -> {
            // A new transaction each time the dialog opens, so edits from a cancelled dialog are
            // dropped.
            final SettingsChangeTransaction transaction = new SettingsChangeTransaction(owner.settings);
            GridBagLayout layout = new GridBagLayout();
            JPanel panel = new JPanel(layout);
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.weightx = 1;
            constraints.gridwidth = GridBagConstraints.RELATIVE;
            constraints.insets = new Insets(1, 5, 1, 1);
            // Label, field and button form one row: the label spans one cell with more horizontal
            // weight, the field is next to last, and the button ends the row.
            GridBagConstraints labelConstraints = (GridBagConstraints) constraints.clone();
            labelConstraints.weightx = 1.5;
            labelConstraints.gridwidth = 1;
            GridBagConstraints fieldConstraints = constraints;
            GridBagConstraints buttonConstraints = (GridBagConstraints) constraints.clone();
            buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;

            option.accept(new ParameterPanelVisitor(owner, layout, labelConstraints, panel, transaction, fieldConstraints, buttonConstraints));

            int result = JOptionPane.showConfirmDialog(owner.parentComponent, panel, option.getDisplay(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            // With OK_CANCEL_OPTION, only OK passes this test.
            if (result != JOptionPane.CLOSED_OPTION && result != JOptionPane.CANCEL_OPTION) {
                transaction.execute();
                // Stores the settings after executing, so a detached default copy becomes the
                // element's settings.
                owner.storeSettings();
            }
        });
        owner.popupMenu.add(item);
    }
}
