/*
 * Internal member state: start and stop, plus setters for the last acknowledge time and the
 * state-changed event.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardMemberState;

public interface GCardMemberStatePrivate extends GCardMemberState 
{    
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public void setLastAcknowledgeTime(long time);
    public void setStateChangedEvent(GEvent event);
}
