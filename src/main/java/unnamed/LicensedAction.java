/*
 * Keeps an action's real enabled state equal to the requested flag AND an attached engine that
 * reports a license. The state is re-evaluated on setEngine, on setEnabled and on the engine's
 * license events.
 */
package unnamed;

import com.talvitec.engine.EngineInterface;

import javax.swing.AbstractAction;

/**
 * Actions which can be enabled and disabled, linked to engine availability
 * and an enabling boolean capability.
 */
public abstract class LicensedAction
extends AbstractAction {
	private EngineInterface engine;
	private final LicenseListener connectionListener = new LicenseListener(this);
	private boolean enabledFlag = true;

	public final void setEngine(EngineInterface engine) {
		if (this.engine != null)
			this.engine.removeConnectionListener(connectionListener);

		this.engine = engine;

		if (this.engine != null)
			engine.addConnectionListener(connectionListener);

		updateEnabled();
	}

	/**
	 * Stores the request instead of applying it directly, so setEnabled(true) still leaves the
	 * action disabled until a licensed engine is set.
	 */
	@Override
	public void setEnabled(boolean b) {
		enabledFlag = b;
		updateEnabled();
	}

	final void updateEnabled() {
		super.setEnabled(enabledFlag && engine != null && engine.getIsLicensed());
	}
}
