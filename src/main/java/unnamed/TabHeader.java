/*
 * Builds the header shown on a plot's tab: a title label plus a close button, both with negative
 * margins that make the header tight. Closing removes the plot from the owner's plots map and
 * plotNames list and fires both change events, so PlotTabs drops the tab on its next update. A
 * double click on the label, via TabHeaderMouseListener, calls showEditor, which swaps the label
 * for a text field inside container. Enter commits the new title to the plot. Escape or loss of
 * focus calls showLabel, which restores the label without saving.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class TabHeader extends JPanel {
    private final Plot plot;

    /**
     * Negative insets pull the button margin and header border in by 4 pixels on each side.
     */
    private final int MARGIN = -4;
    /**
     * Icon size is 16 times the global font scale, e.g. 16 × 1.5 = 24 pixels.
     */
    private final JButton closeButton = new JButton(
            SvgMultiResolutionImage.createSizedIcon(
                    "tab-close.svg",
                    Math.round(16 * Main.mainOptions.fontScale),
                    Math.round(16 * Main.mainOptions.fontScale)
            )
    );
    /**
     * Package-visible so the focus listener can repaint it. It holds either the label or the
     * editing text field, never both.
     */
    JPanel container = new JPanel(new BorderLayout());
    private JLabel label = new JLabel("");
    private final TabHeaderMouseListener mouseHandler;

    public TabHeader(Plot plot, PlotManager owner) {
        mouseHandler = new TabHeaderMouseListener(this);
        this.plot = plot;
        setOpaque(false);
        closeButton.addActionListener(e -> {
            // Both the map entry and the ordered name list lose the plot, so it vanishes from
            // lookups and from the list PlotTabs iterates.
            Plot p = owner.plots.remove(plot.key);
            owner.plotNames.remove(plot.key);
            assert p == plot;
            // The list event is the one that makes PlotTabs remove this tab.
            owner.firePlotsChanged();
            owner.firePlotListChanged();
        });

        closeButton.setBorderPainted(false);
        closeButton.setBorder(null);
        closeButton.setContentAreaFilled(false);
        closeButton.setMargin(new Insets(MARGIN,MARGIN,MARGIN,MARGIN));
        label.setText(plot.title);
        label.addMouseListener(mouseHandler);

        label.setBorder(null);
        label.setOpaque(false);

        container.setOpaque(false);
        container.add(label, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN));

        add(container);
        add(closeButton);
    }

    final void showEditor() {
        container.removeAll();
        final JTextField textField = new JTextField(plot.title);
        // Width is the title length plus 2 columns, at least 6: a 10-character title gets 12
        // columns, a 2-character one gets 6.
        textField.setColumns(Math.max(plot.title.length() + 2, 6));
        textField.addKeyListener(new TabHeaderKeyListener(this));
        // Enter fires this action: the plot's title is set, its owner is notified, and the label
        // with the new text replaces the field.
        textField.addActionListener(e -> {
            String title = textField.getText();
            plot.title = title;
            plot.owner.firePlotsChanged();
            container.removeAll();
            label.setText(title);
            container.add(label, BorderLayout.CENTER);
        });
        textField.addFocusListener(new TabHeaderFocusListener(this));
        container.add(textField, BorderLayout.CENTER);
        textField.selectAll();
        // Focus in the field lets typing replace the selected title, and a later focus loss ends
        // the edit.
        textField.grabFocus();
    }

    /**
     * Drops the text field and puts back the label, which keeps its last committed text.
     */
    final void showLabel() {
        container.removeAll();
        container.add(label, BorderLayout.CENTER);
    }
}
