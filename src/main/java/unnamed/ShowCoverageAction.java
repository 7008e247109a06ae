/*
 * Shows the test generator's overall coverage statistics in the panel's statistics text area when
 * performed.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowCoverageAction
	extends AbstractAction
{
	@SuppressWarnings("hiding")
  ShowCoverageAction(TestCasePanel context) {
		this.context = context;
	}
	private TestCasePanel context;
	
@Override
public final void actionPerformed(ActionEvent src) {
	context.covStatistics.setText(context.verifier.coverage.getStatistics());
}
}
