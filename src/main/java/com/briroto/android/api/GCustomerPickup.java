/*
 * A curbside pickup: its current phase, the id of its chat room, and the phases in which chat is
 * enabled.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * A curbside pickup.
 */
public interface GCustomerPickup extends GCommon
{
    public String getPhase();
    public String getChatRoomId();
    public GArray<String> getChatEnabledPhases();
}
