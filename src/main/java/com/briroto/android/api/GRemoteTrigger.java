package com.briroto.android.api;

/**
 * A trigger evaluated by the server for the viewers of an invite.
 */
public interface GRemoteTrigger extends GTrigger
{
}
