/*
 * Builds the simulator's control panel around a controller: a scrollable transition list in the
 * centre and, below it, a delay spinner with a next button, horizon buttons and a loading
 * indicator. The buttons take their behaviour from the controller's actions, and the spinner reads
 * and writes through the controller's spinner model. Two property listeners keep the spinner's
 * enabled state and the loading label's visibility in line with the controller. build must run
 * before setEnabled is used.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;

public class SimulatorPanel extends JPanel {

    /**
     * Loaded once at class initialisation; a missing bundle or key throws
     * MissingResourceException.
     */
    protected static final ResourceBundle bundle = ResourceBundle.getBundle("locale.Simulator");

    private TransitionDelayPanel transitionList;
    private JLabel loadingLabel;
    private JSpinner delaySpinner;

    /**
     * Children are added by build, not here.
     */
    public SimulatorPanel() {
        super(new BorderLayout());
    }

    /**
     * Wires every child to the given controller and creates the transition list that setEnabled
     * relies on.
     */
    public final void build(TraceController2 simulator) {
        TraceController2 controller = simulator;
        SimulatorPanel panel = this;
        this.setBorder(new TitledBorder(bundle.getString("s_transitionChooser")));
        JScrollPane scrollPane = new JScrollPane();
        panel.transitionList = new TransitionDelayPanel(controller.delayView);
        // Mouse wheel events on the list feed its font scale.
        ZoomWheelListener.attach(panel.transitionList, panel.transitionList::setFontScale);
        // A double click calls the controller's takeTransition.
        panel.transitionList.addMouseListener(new TransitionDoubleClickListener(controller));

        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportView(panel.transitionList);
        // Simple scroll mode repaints the whole view on each scroll instead of copying pixels.
        scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        add(scrollPane, BorderLayout.CENTER);

        // Holds the controls under the list: the spinner row on top, and button groups on the west
        // and east.
        JPanel add = new JPanel(new BorderLayout());

        JPanel midSpin = new JPanel();
        midSpin.setLayout(new GridBagLayout());
        JPanel westButtons = new JPanel();
        JPanel eastButtons = new JPanel();
        add.add(midSpin, BorderLayout.NORTH);
        add.add(westButtons, BorderLayout.WEST);
        add.add(eastButtons, BorderLayout.EAST);

        // Icon edge in pixels, scaled with the font, e.g. 24 at font scale 1.5.
        int size = (int) (16f * Main.mainOptions.fontScale);

        panel.delaySpinner = new JSpinner();
        panel.delaySpinner.setToolTipText(bundle.getString("s_delay_tt"));

        final JButton nextBtn = new JButton();
        // setAction copies text, icon and tooltip from the action, so the icon and tooltip set
        // afterwards override them.
        nextBtn.setAction(controller.nextAction);
        nextBtn.setIcon(SvgMultiResolutionImage.createSizedIcon("media-playback-start.svg", size, size));
        nextBtn.setToolTipText(bundle.getString("s_next_tt"));


        GridBagConstraints dsc = new GridBagConstraints();
        dsc.gridx = 1;
        // Only the spinner takes spare width; the button in column 3 keeps its natural width.
        dsc.weightx = 1;
        dsc.fill = GridBagConstraints.HORIZONTAL;
        dsc.insets = new Insets(4, 4, 4, 4);

        GridBagConstraints btc = new GridBagConstraints();
        btc.gridx = 3;
        btc.fill = GridBagConstraints.HORIZONTAL;
        btc.insets = new Insets(4, 4, 4, 4);

        midSpin.add(panel.delaySpinner, dsc);
        midSpin.add(nextBtn, btc);
        JButton first = new JButton(), last = new JButton();
        first.setAction(controller.decreaseAction);
        last.setAction(controller.increaseAction);
        // Set after setAction so these texts replace the actions' own names.
        first.setText(bundle.getString("s_shrinkHorizon"));
        last.setText(bundle.getString("s_expandHorizon"));
        first.setToolTipText(bundle.getString("s_shrinkHorizon_tt"));
        last.setToolTipText(bundle.getString("s_expandHorizon_tt"));
        // The loading icon is rescaled to this height so it matches the buttons beside it.
        int buttonSize = first.getMinimumSize().height;

        panel.loadingLabel = new JLabel();
        ImageIcon loadingIcon = SvgMultiResolutionImage.createSizedIcon(ThemeManager.getIconUrl("loading.svg"), size, size);
        loadingIcon.setImage(loadingIcon.getImage().getScaledInstance(buttonSize, buttonSize, Image.SCALE_DEFAULT));
        // The minimum size follows the icon so the layout does not shrink the label below it.
        panel.loadingLabel.setMinimumSize(new Dimension(loadingIcon.getIconWidth(), loadingIcon.getIconHeight()));
        panel.loadingLabel.setIcon(loadingIcon);

        eastButtons.add(panel.loadingLabel);
        eastButtons.add(first);
        eastButtons.add(last);

        JButton showTransitionButton = new JButton(), resetHorizon = new JButton();
        showTransitionButton.setAction(controller.showTransitionAction);
        resetHorizon.setAction(controller.previousAction);
        // As with the next button, tooltips and icons set after setAction override what the
        // actions supply.
        showTransitionButton.setToolTipText(bundle.getString("s_shortestDelay_tt"));
        resetHorizon.setToolTipText(bundle.getString("s_longestDelay_tt"));

        showTransitionButton.setIcon(SvgMultiResolutionImage.createSizedIcon("media-skip-backward.svg", size, size));
        resetHorizon.setIcon(SvgMultiResolutionImage.createSizedIcon("media-skip-forward.svg", size, size));
        westButtons.add(showTransitionButton);
        westButtons.add(resetHorizon);
        this.add(add, BorderLayout.SOUTH);

        // The editor is installed after the model so it edits the controller's model.
        panel.delaySpinner.setModel(controller.stateHolder);
        panel.delaySpinner.setVisible(true);
        panel.delaySpinner.setEditor(new DoubleSpinnerEditor(panel.delaySpinner));
        // Both listeners cast the new value to Boolean, so these properties must be fired with
        // Boolean values.
        controller.addPropertyChangeListener(TraceController2.delaySpinnerEnabledProperty, arg0 -> delaySpinner.setEnabled((Boolean) arg0.getNewValue()));
        controller.addPropertyChangeListener(TraceController2.loadingProperty, arg0 -> loadingLabel.setVisible((Boolean) arg0.getNewValue()));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Checked only with assertions on; callers must be on the dispatch thread, and
        // transitionList is null until build has run.
        if (!assertionsDisabled && !EventQueue.isDispatchThread()) {
            throw new AssertionError();
        }
        transitionList.setEnabled(enabled);
    }

    private static boolean assertionsDisabled = !SimulatorPanel.class.desiredAssertionStatus();

}
