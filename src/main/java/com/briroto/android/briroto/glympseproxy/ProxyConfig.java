/*
 * ProxyConfig satisfies GConfig without holding any state. Every setter ignores its argument, and
 * every getter returns a fixed default: null for objects, false for flags and 0 for numbers,
 * except getTrackTrimLength. Values passed in are never stored or returned later. Listener
 * registration keeps nothing, and event callbacks do nothing, so no configuration change is ever
 * reported.
 */
package com.briroto.android.briroto.glympseproxy;

import com.briroto.android.api.GConfig;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;

import java.util.Enumeration;

public class ProxyConfig implements GConfig
{

    /**
     * Like every setter in this class, the argument is discarded, so a later
     * isAutoWatchPublicGroup-style query still returns its default.
     */
    @Override
    public void setAutoWatchPublicGroup(boolean isEnable) {}

    @Override
    public void setLocalChatNotificationsEnabled(boolean isEnable) {}

    @Override
    public void addCustomSupportedServer(String server) {}

    @Override
    public void setCardsEnabled(boolean isEnable) {}

    @Override
    public void setDebug(boolean isEnable) {}

    @Override
    public void setXoaProfile(GPrimitive profile) {}

    @Override
    public void allowSpeedSharing(boolean allow) {}

    @Override
    public void allowLocationSharing(boolean allow) {}

    @Override
    public void setDiagnosticDataEnabled(boolean isEnable) {}

    @Override
    public void setActiveSharingNotificationMessage(String message) {}

    /**
     * Code reading the contents, providers, profile, device id, listeners or context keys from
     * this object gets null and must cope with it.
     */
    @Override
    public GPrimitive getContents() { return null; }

    @Override
    public boolean isEnterprise() { return false; }

    @Override
    public void setPoisEnabled(boolean isEnable) {}

    @Override
    public int getDeleteAfterComplete() { return 0; }

    @Override
    public void setEnterpriseFlag(boolean isEnable) {}

    @Override
    public String getDeviceId() { return null; }

    @Override
    public boolean isTrackTrimmingEnabled() { return false; }

    @Override
    public boolean isPublicGroupAutoWatched() { return false; }

    @Override
    public GPrimitive getDirectionsProvider() { return null; }

    /**
     * Provider setters report false and store nothing, so getPlacesProvider and
     * getDirectionsProvider keep returning null.
     */
    @Override
    public boolean setPlacesProvider(GPrimitive provider) { return false; }

    @Override
    public void setTrackTrimmingEnabled(boolean isEnable) {}

    @Override
    public boolean isRemoteLoggingEnabled() { return false; }

    @Override
    public int getPostRatePeriod() { return 0; }

    @Override
    public String getActiveSharingNotificationMessage() { return null; }

    /**
     * The listener is not kept, so it receives no events, and getListeners still returns null
     * afterwards.
     */
    @Override
    public boolean addListener(GEventListener listener) { return false; }

    @Override
    public boolean removeListener(GEventListener listener) { return false; }

    @Override
    public int getExpireOnArrival() { return 0; }

    @Override
    public boolean isSharingSpeed() { return false; }

    @Override
    public boolean arePoisEnabled() { return false; }

    @Override
    public boolean isLocalChatNotificationsEnabled() { return false; }

    @Override
    public boolean isDebug() { return false; }

    @Override
    public void setRemoteLoggingEnabled(boolean isEnable) {}

    @Override
    public void setDeleteAfterComplete(int seconds) {}

    @Override
    public boolean isDiagnosticDataEnabled() { return false; }

    @Override
    public boolean setDirectionsProvider(GPrimitive provider) { return false; }

    @Override
    public void setExpireOnArrival(int length) {}

    /**
     * Nothing is stored, so for any key getContext returns null and hasContext returns false even
     * right after this call.
     */
    @Override
    public void associateContext(long key, Object context) {}

    @Override
    public long getAccountCreationTime() { return 0; }

    @Override
    public long getMaximumTicketDuration() { return 0; }

    @Override
    public void deriveContext(GEventSink sink) {}

    @Override
    public Object getContext(long key) { return null; }

    @Override
    public boolean areCardsEnabled() { return false; }

    /**
     * Incoming events are ignored; no state changes and nothing is forwarded to listeners.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int subtype, Object cookie) {}

    @Override
    public GArray<GEventListener> getListeners() { return null; }

    @Override
    public long getInviteLifetime() { return 0; }

    @Override
    public GPrimitive getPlacesProvider() { return null; }

    @Override
    public GPrimitive getXoaProfile() { return null; }

    @Override
    public boolean isSharingLocation() { return false; }

    @Override
    public int getMaximumNicknameLength() { return 0; }

    @Override
    public Enumeration<Long> getContextKeys() { return null; }

    @Override
    public void clearContext(long key) {}

    /**
     * Saving does nothing, since no values were kept to persist.
     */
    @Override
    public void save() {}

    @Override
    public boolean hasContext(long key) { return false; }

    /**
     * This is the one getter with a non-default value: 10*60*1000, which gives 600,000. It is
     * returned even though isTrackTrimmingEnabled reports false.
     */
    @Override
    public long getTrackTrimLength() { return 10*60*1000; }
}
