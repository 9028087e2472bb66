package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.core.GCommon;

/**
 * A contact: names with their normalized (search) forms, company and avatar.
 */
public interface GPerson extends GCommon
{
    /**
     * Each name has a normalized form: match searches against those and show the plain ones.
     */
    long getId();
    String getName();
    String getNormalizedName();
    String getFirstName();
    String getNormalizedFirstName();
    String getLastName();
    String getNormalizedLastName();
    String getCompany();
    String getNormalizedCompany();
    GImage getAvatar();
    /**
     * How many source contacts this person stands for (1 unless merged).
     */
    int getSpan();
}
