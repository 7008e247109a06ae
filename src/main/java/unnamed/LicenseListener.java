/*
 * Connection listener that makes its LicensedAction recompute its enabled state on disconnection,
 * license confirmation or a missing license; the before-connect and after-connect events are
 * ignored.
 */
package unnamed;

import com.talvitec.engine.ConnectionListener;

final class LicenseListener
implements ConnectionListener {

	private LicensedAction context;

	LicenseListener(LicensedAction ctxt) {
		context = ctxt;
	}

	@Override
	public final void disconnected() {
		context.updateEnabled();
	}

	@Override
	public final void licenseConfirmed() {
		context.updateEnabled();
	}

	@Override
	public final void beforeConnected   () {}
	@Override
	public final void afterConnected    () {}
	@Override
	public final void noLicenseException() {
		context.updateEnabled();
	}

}
