package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * A ticket together with the user it belongs to.
 */
public interface GUserTicket extends GCommon
{
    public GUser getUser();
    public GTicket getTicket();
}
