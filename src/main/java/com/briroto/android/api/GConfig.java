/*
 * Holds the SDK settings and is a GEventSink. getContents returns all settings as one GPrimitive,
 * and save is the call that makes changes persist. Most settings come as getter and setter pairs
 * of flags, int modes or texts. Limits such as nickname length, ticket duration, invite lifetime
 * and post rate period have only getters. The directions, places and XoA profile settings are
 * whole GPrimitive values.
 */
package com.briroto.android.api;

import com.briroto.android.core.GPrimitive;

/**
 * Persistent SDK settings, partly set by the server.
 */
public interface GConfig extends GEventSink
{
    public GPrimitive getContents();
    public void save();
    public String getDeviceId();
    public long getAccountCreationTime();
    public boolean isDebug();
    public void setDebug(boolean debug);
    public boolean isEnterprise();
    public void setEnterpriseFlag(boolean enterprise);
    public boolean isSharingLocation();
    public void allowLocationSharing(boolean allowed);
    public boolean isSharingSpeed();
    public void allowSpeedSharing(boolean allowed);
    public boolean isTrackTrimmingEnabled();
    public void setTrackTrimmingEnabled(boolean enabled);
    public long getTrackTrimLength();
    public boolean isRemoteLoggingEnabled();
    public void setRemoteLoggingEnabled(boolean enabled);
    public boolean isDiagnosticDataEnabled();
    public void setDiagnosticDataEnabled(boolean enabled);
    public boolean isLocalChatNotificationsEnabled();
    public void setLocalChatNotificationsEnabled(boolean enabled);
    public boolean isPublicGroupAutoWatched();
    public void setAutoWatchPublicGroup(boolean autoWatch);
    public boolean areCardsEnabled();
    public void setCardsEnabled(boolean enabled);
    public boolean arePoisEnabled();
    public void setPoisEnabled(boolean enabled);
    /**
     * Delete-after-complete and expire-on-arrival are int modes rather than boolean flags, and
     * each has a matching setter.
     */
    public int getDeleteAfterComplete();
    public void setDeleteAfterComplete(int mode);
    public int getExpireOnArrival();
    public void setExpireOnArrival(int mode);
    /**
     * These four limits can only be read through this interface; none of them has a setter.
     */
    public int getMaximumNicknameLength();
    public long getMaximumTicketDuration();
    public long getInviteLifetime();
    public int getPostRatePeriod();
    public String getActiveSharingNotificationMessage();
    public void setActiveSharingNotificationMessage(String message);
    public GPrimitive getDirectionsProvider();
    /**
     * Unlike the flag setters, the provider setters return a boolean that reports their outcome.
     */
    public boolean setDirectionsProvider(GPrimitive provider);
    public GPrimitive getPlacesProvider();
    /**
     * GPlaceSearchEngine.search returns false unless a provider is set here with source 1 and with
     * app_id and app_code under "data".
     */
    public boolean setPlacesProvider(GPrimitive provider);
    public GPrimitive getXoaProfile();
    public void setXoaProfile(GPrimitive profile);
    /**
     * Adds one server; this interface has no matching remove method or getter.
     */
    public void addCustomSupportedServer(String server);
}
