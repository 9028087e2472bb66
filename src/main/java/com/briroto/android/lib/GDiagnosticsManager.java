/*
 * Diagnostics logging: a lifecycle plus overloaded logEvent calls that record a sub name with
 * optional details or a name and value, with or without a ticket.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * Collects diagnostic log data in one place
 */
public interface GDiagnosticsManager extends GCommon
{
    public void start(GBriroto briroto);
    public void stop();
    
    public void logEvent(String sub);
    public void logEvent(String sub, GPrimitive details);
    public void logEvent(String sub, String name, String value);
    
    public void logEvent(GTicket ticket, String sub, GPrimitive details);
    public void logEvent(GTicket ticket, String sub, String name, String value);
    /**
     * Only this overload takes an explicit long time, alongside the ticket, name and value.
     */
    public void logEvent(GTicket ticket, String sub, String name, String value, long time);    
}
