package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * An ad shown with a branded group.
 */
public interface GGroupAd extends GCommon
{
    public GImage getImage();
    public String getLink();
}
