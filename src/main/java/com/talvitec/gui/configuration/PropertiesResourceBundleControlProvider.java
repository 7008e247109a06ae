/*
 * Hands the ResourceBundle lookup one shared BundleControl instance, returned unchanged for every
 * base name, so every bundle it serves loads through that single control.
 */
package com.talvitec.gui.configuration;

import java.util.ResourceBundle;
import java.util.spi.ResourceBundleControlProvider;

import unnamed.BundleControl;

public class PropertiesResourceBundleControlProvider implements ResourceBundleControlProvider {

    private static BundleControl control = new BundleControl();

    @Override
    public ResourceBundle.Control getControl(String baseName) {
        return control;
    }
}
