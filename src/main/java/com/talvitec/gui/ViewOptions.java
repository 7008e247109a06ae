/*
 * Holds editor view flags under a caller-chosen preferences name; by default the grid is hidden,
 * snapping is on and every label kind is shown.
 */
package com.talvitec.gui;

import unnamed.PreferencesSettings;

public class ViewOptions extends PreferencesSettings {

	public boolean showGrid = false;
	public boolean snapToGrid = true;
	public boolean showSelectionLabels = true;
	public boolean showGuardLabels = true;
	public boolean showSyncLabels = true;
	public boolean showUpdateLabels = true;
	public boolean showProbabilityLabels = true;
	public boolean showExponentialRateLabels = true;
	public boolean showInvariantLabels = true;
	public boolean showCommentsLabels = true;

	public ViewOptions(String name) {
		super(name);

		// Sets the same values the field initializers already gave, just before load() reads the
		// stored ones.
		showGrid = false;
		snapToGrid = true;
		showSelectionLabels = true;
		showGuardLabels = true;
		showSyncLabels = true;
		showUpdateLabels = true;
		showProbabilityLabels = true;
		showExponentialRateLabels = true;
		showInvariantLabels = true;
		showCommentsLabels = true;

		load();
	}
}
