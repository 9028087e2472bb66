/*
 * Adds setters to GApplication so catalog code can fill an application entry: subtype, name, icon,
 * install scheme and URI, and launch mode and URI.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GApplication;
import com.briroto.android.api.GImage;

/**
 * Setters for an application entry of the catalog.
 */
public interface GApplicationPrivate extends GApplication
{
    void setSubtype(String subtype);
    void setName(String name);
    void setIcon(GImage icon);
    void setInstallScheme(String scheme);
    void setInstallUri(String uri);
    void setLaunchMode(String mode);
    /**
     * Set together with the launch mode.
     */
    void setLaunchUri(String uri);
}
