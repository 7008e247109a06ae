/*
 * License-gated action whose activation runs the owning test case panel's depth-based test
 * generation.
 */
package unnamed;

final class AddDepthAction
extends LicensedAction {
	@SuppressWarnings("hiding")
  AddDepthAction(TestCasePanel context) {
		this.context = context;
	}
	private TestCasePanel context;
	
@Override
public final void actionPerformed(java.awt.event.ActionEvent e) {
	context.runDepthTests();
}

}
