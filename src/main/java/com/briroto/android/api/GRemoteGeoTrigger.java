package com.briroto.android.api;

/**
 * A region trigger evaluated by the server for the viewers of an invite.
 */
public interface GRemoteGeoTrigger extends GGeoTrigger, GRemoteTrigger
{
    public String getInviteCode();
}
