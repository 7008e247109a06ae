/*
 * License-gated action whose activation runs the owning test case panel's edge-coverage test
 * generation.
 */
package unnamed;

final class AddEdgeAction
extends LicensedAction {
	@SuppressWarnings("hiding")
  AddEdgeAction(TestCasePanel context) {
		this.context = context;
	}
	private TestCasePanel context;
	
@Override
public final void actionPerformed(java.awt.event.ActionEvent e) {
	context.runEdgeTests();
}

}
