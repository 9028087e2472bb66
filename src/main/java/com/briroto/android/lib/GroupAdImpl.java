/*
 * Holds an ad's link and image, both set in the constructor and returned as they are by the two
 * getters.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GGroupAd;
import com.briroto.android.api.GImage;

class GroupAdImpl implements GGroupAd
{
    private String link;
    private GImagePrivate image;

    public GroupAdImpl(String link, GImagePrivate image)
    {
        this.link = link;
        this.image = image;
    }

    @Override
    public GImage getImage()
    {
        return image;
    }

    @Override
    public String getLink()
    {
        return link;
    }
}
