/*
 * Branding of a group: avatar and logo images, three colors, a header color and link, a tag
 * nickname, ads, and defined routes, which are loaded on demand.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * Colors, images, ads and routes of a branded group.
 */
public interface GGroupBranding extends GCommon
{
    public GImage getAvatar();
    public GImage getLogo();
    /**
     * Colors are returned as plain strings; this interface does not fix their format.
     */
    public String getPrimaryColor();
    public String getSecondaryColor();
    public String getTertiaryColor();
    public String getHeaderColor();
    public String getHeaderHref();
    public String getTagNickname();
    public GArray<GGroupAd> getAds();
    public GArray<GDefinedRoute> getDefinedRoutes();
}
