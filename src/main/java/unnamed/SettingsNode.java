/*
 * Base for tree nodes that carry a settings panel: a padded GridBagLayout panel in a scroll pane,
 * filled row by row through addField and closed with addFiller. As a DocumentListener it forwards
 * text insertions and removals to one abstract onDocumentChange.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;

abstract class SettingsNode extends DefaultMutableTreeNode implements DocumentListener {
    private GridBagLayout layout = new GridBagLayout();
    protected JPanel panel = new JPanel(layout);
    JScrollPane scrollPane = new JScrollPane(panel);
    private PlotComposer owner;

    public SettingsNode(PlotComposer owner) {
        this.owner = owner;
        this.panel.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
    }

    /**
     * Adds one row: label on the left, pointing at the field for accessibility and mnemonics,
     * field stretching to the row's end, using PlotComposer's shared constraints.
     */
    protected final void addField(String label, Component field) {
        JLabel fieldLabel;
        (fieldLabel = new JLabel(label)).setLabelFor(field);
        this.panel.add(fieldLabel, PlotComposer.labelConstraints);
        this.panel.add(field, PlotComposer.fieldConstraints);
    }

    /**
     * Empty panel with weighty 1 that takes all spare height, keeping the rows above it at the
     * top; added after the last field.
     */
    protected final void addFiller() {
        JPanel filler = new JPanel();
        GridBagConstraints constraints;
        (constraints = new GridBagConstraints()).weighty = 1.0D;
        this.panel.add(filler, constraints);
    }

    /**
     * Called for both insertions and removals.
     */
    protected abstract void onDocumentChange(DocumentEvent event);

    @Override
    public void insertUpdate(DocumentEvent event) {
        onDocumentChange(event);
    }

    @Override
    public void removeUpdate(DocumentEvent event) {
        onDocumentChange(event);
    }

    /**
     * Attribute changes are ignored; only text changes reach onDocumentChange.
     */
    @Override
    public void changedUpdate(DocumentEvent event) {
    }
}
