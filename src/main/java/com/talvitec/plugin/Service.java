package com.talvitec.plugin;

/**
 * A service that plug-ins publish and look up by name in the Registry.
 */
public interface Service {
}
