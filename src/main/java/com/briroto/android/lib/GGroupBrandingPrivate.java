/*
 * Internal branding contract: conversion to a GPrimitive, and an update from new branding data
 * together with a GBrirotoPrivate instance. It also has setters for branding fields, from image
 * paths and colors to links, a tag nickname and defined routes.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.api.GGroupBranding;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;

public interface GGroupBrandingPrivate extends GGroupBranding 
{
    public GPrimitive               toPrimitive();
    /**
     * Takes the briroto instance as well as the new branding data.
     */
    public void                     update(GPrimitive branding, GBrirotoPrivate briroto);
    
    /**
     * Paths, colors and links are all plain strings, so this interface enforces no format for a
     * color or an href.
     */
    public void                     setLogoPath(String value);
    public void                     setAvatarPath(String value);
    public void                     setPrimaryColor(String value);
    public void                     setSecondaryColor(String value);
    public void                     setTertiaryColor(String value);
    public void                     setHeaderColor(String value);
    public void                     setHeaderHref(String value);
    public void                     setAdHref(String value);
    public void                     setAdPath(String value);
    public void                     setTagNickname(String value);
    public void                     setDefinedRoutes(GVector<GDefinedRoute> routes);
}
