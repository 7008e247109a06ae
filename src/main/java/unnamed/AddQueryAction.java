/*
 * License-gated action whose activation runs the owning test case panel's E<> query test
 * generation.
 */
package unnamed;

final class AddQueryAction
extends LicensedAction {
	@SuppressWarnings("hiding")
  AddQueryAction(TestCasePanel context) {
		this.context = context;
	}
	private TestCasePanel context;
	
@Override
public final void actionPerformed(java.awt.event.ActionEvent e) {
	context.runQueryTests();
}

}
