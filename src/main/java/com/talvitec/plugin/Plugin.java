package com.talvitec.plugin;

/**
 * Named by the Talvitec-Plugin manifest attribute of a jar in the plugins directory; created with the
 * Registry when it has such a constructor, else with none.
 */
public interface Plugin {

    PluginWorkspace[] getWorkspaces();
}
