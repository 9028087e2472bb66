package com.briroto.android.api;

/**
 * A trigger that fires when the ETA of a ticket crosses a threshold.
 */
public interface GEtaTrigger extends GTrigger
{
    /**
     * A long, like GTicket.getEta.
     */
    public long getThreshold();
    public int getTransition();
    public GTicket getEtaTicket();
}
