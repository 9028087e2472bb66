package com.briroto.android.lib;

import com.briroto.android.api.GApplicationsManager;

/**
 * Library side of the applications manager.
 */
public interface GApplicationsManagerPrivate extends GApplicationsManager
{
    /**
     * Takes the library's private briroto, not the public GBriroto type.
     */
    void start(GBrirotoPrivate briroto);
    void stop();

    /**
     * Hands the invite of the ticket to the linked application; true when it was sent.
     */
    boolean send(GTicketPrivate ticket, GInvitePrivate invite);
}
