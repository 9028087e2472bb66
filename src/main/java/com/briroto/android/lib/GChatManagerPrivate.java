/*
 * Internal chat manager: a lifecycle, an active flag, and a hook that spreads a received message
 * for a given room id.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GChatManager;
import com.briroto.android.api.GChatMessage;

public interface GChatManagerPrivate extends GChatManager 
{
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public void setActive(boolean active);
    public void spreadMessageReceived(String roomId, GChatMessage message);
}
