/*
 * Internal card manager contract: a lifecycle bound to a GBrirotoPrivate instance, adding and
 * removing cards, sync and active flags, and notification entry points.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardManager;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GPrimitive;

public interface GCardManagerPrivate extends GCardManager 
{
    public GBrirotoPrivate getBriroto();
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public boolean isStarted();
    public boolean removeCard(GCardPrivate card);
    public boolean addCard(GCardPrivate card);
    public void setSynced(boolean synced);
    public void setActive(boolean active);
    public void handleCardNotification(GPrimitive data);
    /**
     * Unlike the card and feed handlers, handleCardTypesNotification takes no payload, while
     * saveCardTypes receives card-type data separately.
     */
    public void handleCardTypesNotification();
    public void handleCardsFeedNotification(GPrimitive data);
    public void saveCardTypes(GPrimitive data);
    public void decodeInvite(GEventSink eventSink, String cardId, int type, GInvite value);
}
