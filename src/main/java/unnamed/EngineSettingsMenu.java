/*
 * Builds a popup menu from the engine's option tree and ties it to the EngineSettings of one
 * element. setElement and setEngineOptions both end in applySettings, which validates the
 * settings, attaches engine defaults as prototype, clears the menu and lets OptionMenuVisitor add
 * entries plus a reset item. When the element stores no settings, a detached copy of the defaults
 * is edited; storeSettings writes it to the element only after the first change. The field and
 * button factories serve the option-set dialog and write into a SettingsChangeTransaction instead
 * of the live settings.
 */
package unnamed;

import com.talvitec.engine.Choice;
import com.talvitec.engine.ChoiceOption;
import com.talvitec.engine.DecimalOption;
import com.talvitec.engine.EngineOptions;
import com.talvitec.engine.IntegerOption;
import com.talvitec.engine.Option;
import com.talvitec.engine.ValueOption;
import com.talvitec.gui.Main;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.SettingsChangeTransaction;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.NumberFormatter;

/**
 * Helper class to keep track of engine settings and populating a popup menu. Mediates between engine options and
 * engine settings.
 */
public class EngineSettingsMenu {

    static final Color errorBackground = new Color(255, 160, 160);
    /**
     * Look-and-feel background for formatted fields, restored by NumberInputVerifier on valid
     * input and by SelectAllFocusListener on focus loss.
     */
    static final Color defaultBackground = (Color) UIManager.get("FormattedTextField.background");

    final JPopupMenu popupMenu;
    /**
     * Parent for the option-set dialog; while null, JOptionPane falls back to its default frame.
     */
    public Component parentComponent = null;

    static final Icon changedIcon = IconConverter.loadIcon("changed-16x16.svg", EngineSettingsMenu.class.getClassLoader());
    private static final ResourceBundle resources = QueryPanel.messages;
    private static final String resetLabel = resources.getString("v_options_reset");
    private static final String resetValueLongLabel = resources.getString("v_options_reset_value_long");
    private static final String resetValueShortLabel = resources.getString("v_options_reset_value_short");
    private static final String resetAllLabel = resources.getString("v_options_reset_all");

    /**
     * While null, applySettings only disables the menu and validateSettings does nothing.
     */
    private EngineOptions engineOptions = null;
    Element element;
    /**
     * The object the menu shows and edits; it may be a default copy not yet stored in the element.
     */
    EngineSettings settings;
    private boolean showResetItem = true;
    /**
     * Set by SettingsChangeListener so that a burst of change events causes one deferred rebuild
     * instead of one per event.
     */
    boolean updatePending = false;
    /**
     * Shared by every settings object the menu watches; ElementSettingsListener moves it when the
     * element's settings object is replaced.
     */
    final SettingsChangeListener settingsListener = new SettingsChangeListener(this);
    private final ElementSettingsListener elementListener = new ElementSettingsListener(this);
    private final SelectAllFocusListener focusListener = new SelectAllFocusListener();
    private final OptionMenuVisitor menuVisitor = new OptionMenuVisitor(this);

    public EngineSettingsMenu(JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    public final void setEngineOptions(EngineOptions engineOptions) {
        this.engineOptions = engineOptions;
        // Regenerate the menu from the current settings.
        applySettings(this.settings);
    }

    public final void setElement(Element element) {
        // Detach from the previous element first, so its later changes no longer rebuild this
        // menu.
        if (this.element != null) {
            this.element.removeListener(elementListener);
            // Remove listener from settings object in old element.
            EngineSettings settings = (EngineSettings) this.element.getPropertyValue("settings");
            if (settings != null) {
                settings.removeListener(settingsListener);
                this.settings = null;
            }
        }
        this.element = element;
        if (this.element != null) {
            // Retrieve custom settings for element.
            EngineSettings settings = (EngineSettings) this.element.getPropertyValue("settings");
            if (settings == null && engineOptions != null) {
                // In this case we do not add the custom settings to the element until the settings are manually overwritten.
                settings = new EngineSettings(engineOptions.getDefaultSettings());
            }
            if (settings != null) {
                settings.addListener(settingsListener);
                // Settings without a prototype get the engine defaults, so options absent from
                // them still resolve to a value.
                if (settings.getPrototype() == null && engineOptions != null) {
                    settings.setPrototype(engineOptions.getDefaultSettings());
                }
            }

            // Watches for the element's settings object being replaced, which
            // ElementSettingsListener turns into another applySettings.
            this.element.addListener(elementListener);
            applySettings(settings);
        } else {
            // With no element but with engine options, applySettings still shows a fresh copy of
            // the defaults.
            applySettings((EngineSettings) null);
        }
    }

    /**
     * Called to set the contents of the settings menu from this settings object.
     */
    final void applySettings(EngineSettings settings) {
        this.settings = settings;

        if (engineOptions != null) {
            if (this.settings == null) {
                // If there are not custom settings for element, present the engine defaults.
                this.settings = new EngineSettings(engineOptions.getDefaultSettings());
                // The listener makes edits to this default copy rebuild the menu like edits to
                // stored settings.
                this.settings.addListener(settingsListener);
            } else {
                // validate collects one message per setting the engine rejects; the menu is still
                // built afterwards.
                List<String> invalidSettings = new ArrayList<>();
                engineOptions.validate(this.settings, invalidSettings);
                if (!invalidSettings.isEmpty()) {
                    StringBuilder message = new StringBuilder();
                    for (String invalidSetting : invalidSettings) {
                        message.append(invalidSetting).append('\n');
                    }
                    // Messages are joined with newlines and trimmed, so for "a" and "b" the text
                    // is "a\nb" with no trailing newline.
                    Main.warningDialog.showDialog("Engine does not support the following settings", message.toString().trim());
                }
                // In case some of the values are no longer set in settings obj, lookup engine defaults when accessing them.
                this.settings.setPrototype(engineOptions.getDefaultSettings());
            }

            // Rebuild menu tree
            popupMenu.removeAll();
            // The menu is emptied and re-enabled before the visitor adds entries, so each call
            // produces a full new set of items.
            popupMenu.setEnabled(true);
            engineOptions.accept(menuVisitor);
            if (showResetItem) {
                popupMenu.add(createResetMenuItem());
            }
        } else {
            // Without engine options the old items stay in place but the menu is disabled.
            popupMenu.setEnabled(false);
        }
    }

    public final void validateSettings(EngineSettings settings, List<String> unsupportedOptions) {
        // Validate settings before use if we have engine options
        if (engineOptions != null) {
            // Leaves unsupportedOptions unchanged when no engine options are set.
            engineOptions.validate(settings, unsupportedOptions);
        }
    }

    /**
     * Decides the label icon from the value the transaction will produce, not from the live
     * settings; the icon change itself is queued with invokeLater.
     */
    static ItemListener createChoiceIconListener(final ChoiceOption option, final JLabel label, final SettingsChangeTransaction transaction) {
        return e -> {
            if (transaction.willBeDefaultValue(option)) {
                SwingUtilities.invokeLater(() -> label.setIcon(null));
            } else {
                SwingUtilities.invokeLater(() -> label.setIcon(changedIcon));
            }
        };
    }

    /**
     * Compares the field's committed value with the option's default using equals, so a null field
     * value counts as changed.
     */
    static <T> PropertyChangeListener createValueChangeListener(final ValueOption<T> option, final JLabel label, final JFormattedTextField valueField) {
        return e -> {
            if (option.getDefaultValue().equals(valueField.getValue())) {
                SwingUtilities.invokeLater(() -> label.setIcon(null));
            } else {
                SwingUtilities.invokeLater(() -> label.setIcon(changedIcon));
            }
        };
    }

    /**
     * Needs non-null settings. The listener is added after the initial selection, so showing the
     * current value does not write into the transaction.
     */
    final JComboBox<Choice> createChoiceComboBox(final ChoiceOption option, final SettingsChangeTransaction transaction) {
        final JComboBox<Choice> choiceComboBox = new JComboBox<>(option.getChoices().toArray(new Choice[0]));
        choiceComboBox.setSelectedItem(settings.getValue(option));
        // Swing sends item events for both deselection and selection; each writes the currently
        // selected item, so the transaction ends with the new choice.
        choiceComboBox.addItemListener(e -> {
            if (e.getSource().equals(choiceComboBox)) {
                transaction.setValue(option, (Choice) choiceComboBox.getSelectedItem());
            }
        });
        return choiceComboBox;
    }

    final JFormattedTextField createIntegerField(final IntegerOption option, final SettingsChangeTransaction transaction) {
        // Grouped display for ordinary values, for example 1234567 as "1,234,567" in an English
        // locale; the second format is plain digits, which NumberInputVerifier switches to from
        // one million upward.
        DecimalFormat decimalFormat = new DecimalFormat("###,##0");
        DecimalFormat scientificFormat = new DecimalFormat("0");

        NumberFormatter formatter = new NumberFormatter(decimalFormat);
        formatter.setValueClass(Integer.class);
        // Allowing invalid text lets the user type partial numbers; committing on valid edit
        // pushes every parsable in-range value at once.
        formatter.setAllowsInvalid(true);
        formatter.setCommitsOnValidEdit(true);
        // Text outside this range does not parse, so it is never committed and NumberInputVerifier
        // reports the range in the tooltip.
        formatter.setMinimum(option.getRangeMin());
        formatter.setMaximum(option.getRangeMax());
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(0);
        scientificFormat.setMinimumFractionDigits(0);
        scientificFormat.setMaximumFractionDigits(0);

        final JFormattedTextField integerField = new JFormattedTextField(formatter);
        // The initial value is set before the value listener is added, so it does not reach the
        // transaction.
        integerField.setValue(settings.getValue(option));
        integerField.setHorizontalAlignment(SwingConstants.RIGHT);
        integerField.setColumns(12);

        integerField.addFocusListener(focusListener);
        integerField.setInputVerifier(
                createInputVerifier(decimalFormat, scientificFormat));
        // Only valid edits holding an Integer reach the transaction; a null value, as during a
        // reset, is skipped.
        integerField.addPropertyChangeListener("value", e -> {
            if (e.getSource().equals(integerField) && integerField.isEditValid()) {
                Object value = integerField.getValue();
                if (value instanceof Integer) {
                    transaction.setValue(option, (Integer) value);
                }
            }
        });
        return integerField;
    }

    final JFormattedTextField createDecimalField(final DecimalOption option, final SettingsChangeTransaction transaction) {
        // Fixed pattern whose fraction digits are overridden by the option below; the scientific
        // pattern keeps one mantissa digit, so with one to two fraction digits 0.0000012 shows as
        // "1.2E-6".
        DecimalFormat decimalFormat = new DecimalFormat("###,##0.0#");
        DecimalFormat scientificFormat = new DecimalFormat("0.0E0");

        NumberFormatter formatter = new NumberFormatter(decimalFormat);
        formatter.setValueClass(Double.class);
        formatter.setAllowsInvalid(true);
        formatter.setCommitsOnValidEdit(true);
        formatter.setMinimum(option.getRangeMin());
        formatter.setMaximum(option.getRangeMax());
        // The option's fraction limits replace those in the patterns, for both the fixed and the
        // scientific format.
        decimalFormat.setMinimumFractionDigits(option.getFracMin());
        decimalFormat.setMaximumFractionDigits(option.getFracMax());
        scientificFormat.setMinimumFractionDigits(option.getFracMin());
        scientificFormat.setMaximumFractionDigits(option.getFracMax());

        final JFormattedTextField decimalField = new JFormattedTextField(formatter);
        decimalField.setValue(settings.getValue(option));
        decimalField.setHorizontalAlignment(SwingConstants.RIGHT);
        decimalField.setColumns(12);

        decimalField.addFocusListener(focusListener);
        decimalField.setInputVerifier(
                createInputVerifier(decimalFormat, scientificFormat));
        // Same commit rule as the integer field, but only Double values pass.
        decimalField.addPropertyChangeListener("value", e -> {
            if (e.getSource().equals(decimalField) && decimalField.isEditValid()) {
                Object value = decimalField.getValue();
                if (value instanceof Double) {
                    transaction.setValue(option, (Double) value);
                }
            }
        });
        return decimalField;
    }

    private static NumberInputVerifier createInputVerifier(DecimalFormat decimalFormat, DecimalFormat scientificFormat) {
        return new NumberInputVerifier(decimalFormat, scientificFormat);
    }

    private JMenuItem createResetMenuItem() {
        JMenuItem resetItem = new JMenuItem(resetLabel);
        resetItem.setForeground(ColorScheme.getInstance().headerColor);
        // Clears the element's stored settings and shows a fresh copy of the defaults, or disables
        // the menu without engine options.
        resetItem.addActionListener(actionEvent -> {
            element.setProperty("settings", null);
            if (engineOptions != null) {
                applySettings(new EngineSettings(engineOptions.getDefaultSettings()));
            } else {
                applySettings((EngineSettings) null);
            }
        });
        return resetItem;
    }

    /**
     * Needs a non-null element. If the element already stores settings nothing is written;
     * otherwise the detached copy being edited becomes the element's settings.
     */
    final void storeSettings() {
        EngineSettings settings = (EngineSettings) element.getPropertyValue("settings");
        if (settings == null) {
            element.setProperty("settings", this.settings);
        }
    }

    final JMenuItem createResetOptionItem(final Option option) {
        final JMenuItem item = new JMenuItem(resetValueLongLabel);
        item.setForeground(ColorScheme.getInstance().headerColor);
        // Resets the single option in the live settings at once, outside any transaction, and then
        // stores the settings.
        item.addActionListener(e -> {
            settings.resetToDefault(option.getName());
            storeSettings();
        });
        return item;
    }

    static JButton createChoiceResetButton(final ChoiceOption option, final JLabel label, final JComboBox<Choice> comboBox, final SettingsChangeTransaction transaction) {
        final JButton resetButton = new JButton(resetValueShortLabel);
        // Selecting the default fires the combo box listeners, which write the default into the
        // transaction; the following null overrides that. The icon clearing is queued after any
        // icon update those listeners queued, so it runs last.
        resetButton.addActionListener(e -> {
            comboBox.setSelectedItem(option.getDefaultValue());
            transaction.setValue(option, null);
            SwingUtilities.invokeLater(() -> label.setIcon(null));
        });
        return resetButton;
    }

    static JButton createResetButton(final Option<?> option, final JFormattedTextField field, final SettingsChangeTransaction transaction) {
        final JButton resetButton = new JButton(resetValueShortLabel);
        //noinspection unchecked
        resetButton.addActionListener(e -> {
            // Setting the field fires its value listener, which writes the default into the
            // transaction and updates the label icon; the null written next overrides the
            // transaction value.
            field.setValue(option.getDefaultValue());
            transaction.setValue(option, null);
        });
        return resetButton;
    }
}
