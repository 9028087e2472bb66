package com.briroto.android.lib;

import com.briroto.android.api.GEtaTrigger;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GPersistable;

/**
 * ETA trigger with the ticket whose ETA is watched.
 */
public interface GEtaTriggerPrivate extends GEtaTrigger, GPersistable
{
    /**
     * The ticket is exposed both as an object and as an id, while the setter takes only the
     * object.
     */
    String getEtaTicketId();
    GTicket getEtaTicket();
    void setEtaTicket(GTicket ticket);
}
