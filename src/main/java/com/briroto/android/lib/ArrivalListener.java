package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.core.GCommon;

/**
 * Told when the device arrives at a tracked ticket's destination.
 */
interface ArrivalListener extends GCommon
{
    /**
     * The ticket passed is the one whose destination was reached.
     */
    void arrived(GTicket ticket);
}
