package com.talvitec.plugin;

import java.awt.Component;

import javax.swing.Icon;

/**
 * One tab contributed by a plug-in. Tabs are ordered by ascending development index.
 */
public interface PluginWorkspace {

    /** May be null. */
    Component getComponent();

    String getTitle();

    String getTitleToolTip();

    Icon getIcon();

    int getDevelopmentIndex();

    boolean getCanZoom();

    boolean getCanZoomToFit();

    void setZoom(double percentage);

    void zoomToFit();

    void zoomIn();

    void zoomOut();

    void setActive(boolean active);
}
