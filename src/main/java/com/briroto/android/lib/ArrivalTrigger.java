/*
 * Holds an arrival-type trigger: the shared trigger fields live in a TriggerData delegate created
 * with type 4, and this class adds a monitored ticket, that ticket's id and a config block. encode
 * and decode handle the delegate first, then the "cfg" and "mntrtckt" keys. Decoding restores only
 * the ticket id, so the ticket object stays unset until setMonitoredTicket attaches one.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class ArrivalTrigger implements GArrivalTriggerPrivate {
    private TriggerData delegate;
    private GTicket monitoredTicket;
    private String monitoredTicketId;
    private GPrimitive config;

    /**
     * Leaves the monitored ticket, its id and the config null, to be filled by decode.
     */
    public ArrivalTrigger() {
        delegate = new TriggerData(4);
    }

    /**
     * monitoredTicket must not be null, because its id is read here and cached in
     * monitoredTicketId.
     */
    public ArrivalTrigger(String id, boolean autoSend, GTicket recipient, GTicket monitoredTicket, GPrimitive config) {
        delegate = new TriggerData(4, id, autoSend, recipient);
        this.monitoredTicket = monitoredTicket;
        this.monitoredTicketId = monitoredTicket.getId();
        this.config = config;
    }

    @Override
    public boolean autoSend() {
        return delegate.autoSend();
    }

    @Override
    public void decode(GPrimitive data) {
        delegate.decode(data);
        config = data.get(Helpers.staticString("cfg"));
        // The ticket object is left as it was, so a trigger decoded twice keeps any ticket
        // attached earlier.
        monitoredTicketId = data.getString(Helpers.staticString("mntrtckt"));
    }

    @Override
    public void encode(GPrimitive data, int format) {
        delegate.encode(data, format);
        data.put(Helpers.staticString("cfg"), config);
        // The id is taken from the attached ticket object, or from the stored id when a decoded
        // trigger has no reattached ticket.
        if (null != monitoredTicket) {
            data.put(Helpers.staticString("mntrtckt"), monitoredTicket.getId());
        } else if (null != monitoredTicketId) {
            data.put(Helpers.staticString("mntrtckt"), monitoredTicketId);
        }
    }

    @Override
    public GPrimitive getConfig() {
        return config;
    }

    @Override
    public String getId() {
        return delegate.getId();
    }

    @Override
    public GTicket getMonitoredTicket() {
        return monitoredTicket;
    }

    @Override
    public String getMonitoredTicketId() {
        return monitoredTicketId;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public GTicket getTicket() {
        return delegate.getTicket();
    }

    @Override
    public GTimeConstraint getTimeConstraint() {
        return delegate.getTimeConstraint();
    }

    @Override
    public int getType() {
        return delegate.getType();
    }

    @Override
    public void setMonitoredTicket(GTicket monitoredTicket) {
        // Only the object is replaced and monitoredTicketId keeps its earlier value, while encode
        // writes the new ticket's id.
        this.monitoredTicket = monitoredTicket;
    }
}
