/*
 * Internal directions manager: a lifecycle, active, paused and ETA flags, and a navigation refresh
 * for a given ticket.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDirectionsManager;

public interface GDirectionsManagerPrivate extends GDirectionsManager 
{    
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public boolean isPaused();
    public void setActive(boolean active);
    public void setPaused(boolean paused);    
    public void setEtaEnabled(boolean enabled);
    public void refreshNavigation(GTicketPrivate ticket);
}
