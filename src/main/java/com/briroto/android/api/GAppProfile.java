package com.briroto.android.api;

import com.briroto.android.core.GComparable;
import com.briroto.android.core.GPersistable;

/**
 * An application known to the server.
 */
public interface GAppProfile extends GComparable, GPersistable
{
    public String getId();
    public String getName();
    public GImage getIcon();
}
