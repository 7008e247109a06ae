/*
 * Holds two OSLC endpoint URIs, for the registry and for queries, under a caller-chosen
 * preferences name and loads saved values on construction.
 */
package com.talvitec.gui;

import unnamed.PreferencesSettings;

public class OSLCOptions extends PreferencesSettings {
	
	public String registryURI = "http://models.example:8080/OSLC4JRegistry/catalog";
	public String queryURI = "http://models.example:8080/TalvitecProvider/services/talvitecModels";

	public OSLCOptions(String name) {
		super(name);
		load();
	}
}
