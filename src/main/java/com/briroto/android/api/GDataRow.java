package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * A named value attached to a ticket by a partner.
 */
public interface GDataRow extends GCommon
{
    public long getId();
    /**
     * Together with getName, this gives the same key GTicket.getProperty and appendData take.
     */
    public long getPartnerId();
    public String getName();
    public GPrimitive getValue();
}
