package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * A trigger that fires at an ETA threshold. The shared trigger fields are kept in a TriggerData of
 * type 3.
 */
class EtaTrigger implements GEtaTriggerPrivate
{
    /**
     * Default constructor.
     */
    public EtaTrigger()
    {
        delegate = new TriggerData(3);
    }

    /**
     * Primary constructor.
     *
     * @param id        Unique ID of this trigger
     * @param autoSend  true to send the trigger automatically, false otherwise
     * @param ticket    Associated ticket
     * @param threshold ETA threshold
     * @param transition Direction of transition
     * @param etaTicket ETA ticket
     */
    public EtaTrigger(String id, boolean autoSend, GTicket ticket, long threshold, int transition, GTicket etaTicket)
    {
        delegate = new TriggerData(3, id, autoSend, ticket);
        this.threshold = threshold;
        this.transition = transition;

        this.etaTicket = etaTicket;
        // The ID is copied at construction, so it remains available after decode or when etaTicket
        // is later set to null.
        etaTicketId = etaTicket.getId();
    }

    /**
     * @see com.briroto.android.api.GTrigger#autoSend()
     */
    public boolean autoSend()
    {
        return delegate.autoSend();
    }

    /**
     * @see com.briroto.android.core.GCommon#decode(com.briroto.android.core.GPrimitive)
     */
    public void decode(GPrimitive props)
    {
        delegate.decode(props);
        threshold = props.getLong(Helpers.staticString("thrshld"));
        transition = (int)props.getLong(Helpers.staticString("trns"));
        // Decode restores only the ticket ID; the ticket object must be attached later through
        // setEtaTicket.
        etaTicketId = props.getString(Helpers.staticString("etatckt"));
    }

    /**
     * @see com.briroto.android.core.GCommon#encode(com.briroto.android.core.GPrimitive, int)
     */
    public void encode(GPrimitive props, int options)
    {
        delegate.encode(props, options);
        props.put(Helpers.staticString("thrshld"), threshold);
        props.put(Helpers.staticString("trns"), transition);

        // The ID is written from the attached ticket object, or else from the decoded ID.
        if (null != etaTicket) {
            props.put(Helpers.staticString("etatckt"), etaTicket.getId());
        } else if (null != etaTicketId) {
            props.put(Helpers.staticString("etatckt"), etaTicketId);
        }
    }

    /**
     * @see com.briroto.android.api.GTrigger#getId()
     */
    public String getId()
    {
        return delegate.getId();
    }

    /**
     * @see com.briroto.android.api.GTrigger#getName()
     */
    public String getName()
    {
        return delegate.getName();
    }

    /**
     * @see com.briroto.android.api.GEtaTrigger#getThreshold()
     */
    public long getThreshold()
    {
        return threshold;
    }

    /**
     * @see com.briroto.android.api.GTrigger#getTicket()
     */
    public GTicket getTicket()
    {
        return delegate.getTicket();
    }

    /**
     * @see com.briroto.android.api.GTrigger#getTimeConstraint()
     */
    public GTimeConstraint getTimeConstraint()
    {
        return delegate.getTimeConstraint();
    }

    /**
     * @see com.briroto.android.api.GEtaTrigger#getTransition()
     */
    public int getTransition()
    {
        return transition;
    }

    /**
     * @see com.briroto.android.api.GTrigger#getType()
     */
    public int getType()
    {
        return delegate.getType();
    }

    /**
     * @see com.briroto.android.lib.GEtaTriggerPrivate#getEtaTicketId()
     */
    public String getEtaTicketId()
    {
        return etaTicketId;
    }

    /**
     * @see com.briroto.android.lib.GEtaTriggerPrivate#getEtaTicket()
     */
    public GTicket getEtaTicket()
    {
        return etaTicket;
    }

    /**
     * @see com.briroto.android.lib.GEtaTriggerPrivate#setEtaTicket(com.briroto.android.api.GTicket)
     */
    public void setEtaTicket(GTicket ticket)
    {
        etaTicket = ticket;
    }

    /** Local member data */
    private TriggerData delegate;

    /** ETA threshold */
    private long threshold;

    /** Direction of the transition */
    private int transition;

    /** Any associated ETA ticket */
    private GTicket etaTicket;

    /** ETA ticket ID */
    private String etaTicketId;
}
