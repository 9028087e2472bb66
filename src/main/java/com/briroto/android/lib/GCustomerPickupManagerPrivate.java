/*
 * Pickup manager lifecycle, started with the public GBriroto type, plus a boolean fetch, an active
 * flag and chat-event spreading.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCustomerPickupManager;
import com.briroto.android.api.GBriroto;

public interface GCustomerPickupManagerPrivate extends GCustomerPickupManager 
{
    public void start(GBriroto briroto);
    public void stop();
    public boolean fetchPickup();
    public void setActive(boolean active);    
    public void spreadChatEvent();
}
