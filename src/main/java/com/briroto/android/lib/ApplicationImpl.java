/*
 * Mutable record of one sharing application's settings, filled through the setters of
 * GApplicationPrivate and read through the plain getters. Every field starts null because the
 * constructor sets nothing. ApplicationsManagerImpl matches applications by the subtype field, so
 * an entry whose subtype is never set cannot be found by findApplication.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GImage;

/**
 * An app invites can be sent through: how to detect or install it and how to launch it.
 */
class ApplicationImpl implements GApplicationPrivate
{
    public ApplicationImpl()
    {
    }

    public String getSubtype() { return _subtype; }
    @Override public void setSubtype(String subtype) { _subtype = subtype; }
    public String getName() { return _name; }
    @Override public void setName(String name) { _name = name; }
    public GImage getIcon() { return _icon; }
    @Override public void setIcon(GImage icon) { _icon = icon; }
    public String getInstallScheme() { return _installScheme; }
    @Override public void setInstallScheme(String scheme) { _installScheme = scheme; }
    public String getInstallUri() { return _installUri; }
    @Override public void setInstallUri(String uri) { _installUri = uri; }
    public String getLaunchMode() { return _launchMode; }
    @Override public void setLaunchMode(String mode) { _launchMode = mode; }
    public String getLaunchUri() { return _launchUri; }
    @Override public void setLaunchUri(String uri) { _launchUri = uri; }

    private String _subtype;
    private String _name;
    private GImage _icon;
    private String _installScheme;
    private String _installUri;
    private String _launchMode;
    private String _launchUri;
}
