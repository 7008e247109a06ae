package com.talvitec.engine;

/** Told of the engine connection's life and licence; called from any thread. */
public interface ConnectionListener {
	void beforeConnected();

	void afterConnected();

	void disconnected();

	void licenseConfirmed();

	void noLicenseException();
}
