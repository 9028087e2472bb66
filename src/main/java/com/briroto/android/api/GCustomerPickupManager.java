/*
 * Manages the current curbside pickup and fires events to its listeners as a GEventSink. The
 * pickup is identified through a foreign id or an invite code. Arrival, hold, manual ETA, arrival
 * data, chat messages and feedback are then sent through calls that each return a boolean result.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;

/**
 * Curbside pickup: the current pickup, arrival data, chat and feedback.
 */
public interface GCustomerPickupManager extends GEventSink
{
    public GCustomerPickup getCurrentPickup();
    public void setForeignId(String foreignId);
    public void setInviteCode(String inviteCode);
    public boolean arrived();
    public boolean holdPickup();
    public boolean setManualETA(long msDiff);
    /**
     * Takes the details built by GPickupArrivalDataBuilder.
     */
    public boolean sendArrivalData(GPickupArrivalData arrivalData);
    public boolean sendChatMessage(String message);
    public GArray<GChatMessage> getChatMessages();
    /**
     * stars is an int rating, sent with a free-text comment and a flag saying whether the customer
     * may be contacted.
     */
    public boolean sendFeedback(int stars, String comment, boolean canContact);
}
