/*
 * License-gated action that runs the panel's full pass: a reset, then query, depth and edge tests,
 * then a total coverage line.
 */
package unnamed;

final class GenerateAllAction extends LicensedAction {
	
	@SuppressWarnings("hiding")
  GenerateAllAction(TestCasePanel context) {
		this.context = context;
	}
	private TestCasePanel context;
	
@Override
public final void actionPerformed(java.awt.event.ActionEvent e) {
	context.generateAll();
	}
}
