/*
 * Describes a group theme: read access to avatar and logo images, name, nickname, header link,
 * four color strings and ads, plus setters for most of these values, and a conversion to
 * GPrimitive.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GGroupAd;
import com.briroto.android.api.GImage;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

public interface GGroupThemePrivate extends GCommon {
    GPrimitive toPrimitive();

    GImage getAvatar();
    GImage getLogo();

    String getName();
    String getTagNickname();
    String getHeaderHref();
    String getPrimaryColor();
    String getSecondaryColor();
    String getTertiaryColor();
    String getHeaderColor();

    GArray<GGroupAd> getAds();

    /**
     * Images and ads are set through path and href strings, while the getters return GImage and
     * GGroupAd objects; name has no setter here.
     */
    void setAvatarPath(String avatarPath);
    void setLogoPath(String logoPath);
    void setAdPath(String adPath);
    void setAdHref(String adHref);
    void setTagNickname(String tagNickname);
    void setHeaderHref(String headerHref);
    void setPrimaryColor(String primaryColor);
    void setSecondaryColor(String secondaryColor);
    void setTertiaryColor(String tertiaryColor);
    void setHeaderColor(String headerColor);
}
