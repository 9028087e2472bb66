package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;

/**
 * Posts to the server: queued endpoints, locations and events. Auth states: 0 not signed in,
 * 1 creating the account or signing in, 3 signed in (has an access token).
 */
public interface GServerPost extends GCommon
{
    /**
     * The account primitive is given at start, before any sign-in.
     */
    void start(GBrirotoPrivate briroto, GPrimitive account);
    void stop();
    void setActive(boolean active);
    /**
     * Returns one of the auth state codes listed above.
     */
    int getAuthState();
    void authenticate();
    String getAccessToken();
    /**
     * Reports whether posts use SSL.
     */
    boolean isSslEnabled();
    /** Queues the endpoint; immediate posts right away, standalone sends it in its own batch. */
    void invokeEndpoint(GApiEndpoint endpoint, boolean immediate);
    void invokeEndpoint(GApiEndpoint endpoint, boolean immediate, boolean standalone);
    void doPost();
    /** Posts after the given delay in ms. */
    void doPost(int delayMs);
    /**
     * The time is given apart from the location.
     */
    void addLocation(long time, GLocation location);
    boolean haveLocationsToPost();
    boolean haveDataToPost();
    /**
     * Events are passed as an int.
     */
    void rememberEvents(int events);
    void resetPostTimer();
}
